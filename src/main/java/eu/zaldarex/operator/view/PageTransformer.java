package eu.zaldarex.operator.view;

import android.view.View;

public interface PageTransformer {
	/**
	 * Position is a float, so fractional values between whole pages can be passed.
	 */
	public void transformPage(View page, float position);
}

/*
 * Decelerating curve that returns (t - 1)^5 + 1, so an input of 0 gives 0 and an input of 1 gives
 * 1.
 */
package eu.zaldarex.operator.view;

import android.view.animation.Interpolator;

final class DecelerateQuartInterpolator implements Interpolator {
	@Override
	public float getInterpolation(float t) {
		t -= 1.0f;
		return t * t * t * t * t + 1.0f;
	}
}

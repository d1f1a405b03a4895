/*
 * Minimal bar that fills a color from the left in proportion to progress out of max, which stays
 * at 100. setProgress clamps the value to that range and redraws only when the value actually
 * changes.
 */
package eu.zaldarex.operator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;

import eu.zaldarex.operator.R;

public class SimpleProgressBar extends View {

	private int progress = 0;
	private int max = 100;
	private ColorDrawable indicatorDrawable;

	public SimpleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		indicatorDrawable = (ColorDrawable) getResources().getDrawable(R.color.size_indicator_bar);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int right = getRight() - getLeft();
		int bottom = getBottom() - getTop();
		// The fill width scales with progress; for example, a view 200 pixels wide at progress 30
		// of 100 fills 60 pixels.
		indicatorDrawable.setBounds(0, 0, (right * progress) / max, bottom);
		indicatorDrawable.draw(canvas);
	}

	public void setProgress(int progress) {
		int newProgress = Math.min(max, Math.max(progress, 0));
		if (this.progress != newProgress) {
			this.progress = newProgress;
			invalidate();
		}
	}

}

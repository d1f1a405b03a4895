package eu.zaldarex.operator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * A ListView that can swallow one pending up event, as set through setFixClick.
 */
public class FileListView extends ListView {

	private boolean fixClick = false;
	
	public FileListView(Context context) {
		super(context);
	}

	public FileListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FileListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A swallowed up event still returns true, so it counts as consumed and the list never
		// handles it.
		boolean result = true;
		if (fixClick && event.getAction() == MotionEvent.ACTION_UP) {
			fixClick = false;
		} else if (fixClick && event.getAction() == MotionEvent.ACTION_DOWN) {
			fixClick = false;
			result = super.onTouchEvent(event);
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * Whether the next up event that arrives before a new down event should be
	 * consumed without being handled by the list.
	 * 
	 * @param fixClick
	 *            TRUE to consume that up event, FALSE for regular behavior.
	 */
	public void setFixClick(boolean fixClick) {
		this.fixClick = fixClick;
	}

}

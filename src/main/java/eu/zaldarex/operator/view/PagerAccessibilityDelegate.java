/*
 * Accessibility delegate for ViewPager that reports the ViewPager class name and whether the pager
 * can scroll. The pager counts as scrollable only when its adapter has more than one page. The
 * forward and backward scroll actions are offered separately, each only when canScrollHorizontally
 * allows that direction. The delegate reads the pager's adapter and currentItem fields directly.
 */
package eu.zaldarex.operator.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

class PagerAccessibilityDelegate extends android.support.v4.view.AccessibilityDelegateCompat {

	final ViewPager pager;
	
	PagerAccessibilityDelegate(ViewPager pager) {
		this.pager = pager;
	}
	
	/**
	 * True only when an adapter is set and its getCount() returns more than 1.
	 */
	private boolean hasMultiplePages() {
		return pager.adapter != null && pager.adapter.getCount() > 1;
	}

	@Override
	public void onInitializeAccessibilityNodeInfo(View host, android.support.v4.view.accessibility.AccessibilityNodeInfoCompat info) {
		super.onInitializeAccessibilityNodeInfo(host, info);
		info.setClassName(ViewPager.class.getName());
		info.setScrollable(hasMultiplePages());
		if (pager.canScrollHorizontally(1)) {
			info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
		}
		if (pager.canScrollHorizontally(-1)) {
			info.addAction(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
		}
	}

	@Override
	public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(host, event);
		event.setClassName(ViewPager.class.getName());
		final android.support.v4.view.accessibility.AccessibilityRecordCompat record = android.support.v4.view.accessibility.AccessibilityRecordCompat.obtain();
		record.setScrollable(hasMultiplePages());
		// The count and index fields are filled only for scroll events when an adapter is set, and
		// the from index and to index both equal currentItem; for example, item 3 of 10 gives 3 to
		// 3.
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED &&
				pager.adapter != null) {
			record.setItemCount(pager.adapter.getCount());
			record.setFromIndex(pager.currentItem);
			record.setToIndex(pager.currentItem);
		}
	}

}

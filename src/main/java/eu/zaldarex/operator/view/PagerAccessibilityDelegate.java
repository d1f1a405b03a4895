package eu.zaldarex.operator.view;

import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

class PagerAccessibilityDelegate extends android.support.v4.view.a_2 {

	final ViewPager pager;
	
	PagerAccessibilityDelegate(ViewPager pager) {
		this.pager = pager;
	}
	
	/**
	 * True only when an adapter is set and its b() returns more than 1.
	 */
	private boolean hasMultiplePages() {
		return pager.adapter != null && pager.adapter.b() > 1;
	}

	@Override
	public void a(View host, android.support.v4.view.a.a_2 info) {
		super.a(host, info);
		info.b(ViewPager.class.getName());
		info.i(hasMultiplePages());
		// Each direction is checked separately, so either, both or neither scroll action may be
		// added.
		if (pager.canScrollHorizontally(1)) {
			info.a(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD);
		}
		if (pager.canScrollHorizontally(-1)) {
			info.a(AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD);
		}
	}

	@Override
	public void d(View host, AccessibilityEvent event) {
		super.d(host, event);
		event.setClassName(ViewPager.class.getName());
		final android.support.v4.view.a.k record = android.support.v4.view.a.k.a();
		record.a(hasMultiplePages());
		// Page values go into the record only for scroll events, and only when an adapter is set.
		if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED &&
				pager.adapter != null) {
			record.a(pager.adapter.b());
			record.b(pager.currentItem);
			record.c(pager.currentItem);
		}
	}

}

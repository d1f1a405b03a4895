package eu.zaldarex.operator.view;

class PopulateRunnable implements Runnable {

	final ViewPager pager;
	
	PopulateRunnable(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void run() {
		// The scroll state is reset to idle before populate() runs.
		pager.setScrollState(ViewPager.SCROLL_STATE_IDLE);
		pager.populate();
	}
}

package eu.zaldarex.operator.view;

class PopulateRunnable implements Runnable {

	final ViewPager pager;
	
	PopulateRunnable(ViewPager pager) {
		this.pager = pager;
	}

	@Override
	public void run() {
		// The scroll state is reset to 0 before populate() runs.
		pager.setScrollState(0);
		pager.populate();
	}
}

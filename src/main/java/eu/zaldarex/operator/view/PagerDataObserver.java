/*
 * Adapter data observer that asks the pager to rebuild itself, both when the data changes and when
 * it is invalidated.
 */
package eu.zaldarex.operator.view;

import android.database.DataSetObserver;

class PagerDataObserver extends DataSetObserver {

	final ViewPager pager;
	
	PagerDataObserver(ViewPager pager) {
		this.pager = pager;
	}
	
	@Override
	public void onChanged() {
		pager.dataSetChanged();
	}

	@Override
	public void onInvalidated() {
		pager.dataSetChanged();
	}

}

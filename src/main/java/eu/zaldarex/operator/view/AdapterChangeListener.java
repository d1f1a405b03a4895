/*
 * Callback that receives the previous and the new pager adapter whenever the adapter changes.
 */
package eu.zaldarex.operator.view;

import android.support.v4.view.PagerAdapter;

interface AdapterChangeListener {
	void onAdapterChanged(PagerAdapter oldAdapter, PagerAdapter newAdapter);
}

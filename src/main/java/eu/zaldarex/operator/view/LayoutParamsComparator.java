/*
 * Sorts views by their ViewPager.LayoutParams so that every non-decor view comes before every
 * decor view, and within each group the smaller position comes first.
 */
package eu.zaldarex.operator.view;

import android.view.View;

import java.util.Comparator;

class LayoutParamsComparator implements Comparator<View> {
	@Override
	public int compare(View lhs, View rhs) {
		final ViewPager.LayoutParams llp = (ViewPager.LayoutParams) lhs.getLayoutParams();
		final ViewPager.LayoutParams rlp = (ViewPager.LayoutParams) rhs.getLayoutParams();
		if (llp.isDecor != rlp.isDecor)
			return llp.isDecor ? 1 : -1;
		return llp.position - rlp.position;
	}
}

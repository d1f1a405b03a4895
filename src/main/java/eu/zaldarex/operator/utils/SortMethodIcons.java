/*
 * Maps each sort method to its drawable resource for display.
 */
package eu.zaldarex.operator.utils;

import eu.zaldarex.operator.R;

public class SortMethodIcons {

	public static int getIconRes(SortMethod sm) {
		int res;

		switch (sm) {
			case NAME:
				res = R.drawable.ic_sort_by_name;
				break;
			case TIME:
				res = R.drawable.ic_sort_by_date;
				break;
			case SIZE:
				res = R.drawable.ic_sort_by_size;
				break;
			// Used only for a constant without its own case.
			default:
				res = R.drawable.ic_sort_by_unknown;
				break;
		}

		return res;
	}
}

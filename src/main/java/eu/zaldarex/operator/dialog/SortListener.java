/*
 * Callback that receives the sort method picked in SortDialog.
 */
package eu.zaldarex.operator.dialog;

import eu.zaldarex.operator.utils.SortMethod;

public interface SortListener {
	public void onSortSelected(SortMethod method);
}

/*
 * Receives the current filter text each time the text changes.
 */
package eu.zaldarex.operator.view;

public interface FilterListener {

	public void onFilterChanged(CharSequence s);
	
}

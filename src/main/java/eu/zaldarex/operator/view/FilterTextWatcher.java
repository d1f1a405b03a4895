/*
 * Text watcher for FilterEdit that, on each change, refreshes the clear button first and then
 * passes the new text to the listener, skipping that step when none is set.
 */
package eu.zaldarex.operator.view;

import eu.zaldarex.operator.utils.SimpleTextWatcher;

class FilterTextWatcher extends SimpleTextWatcher {

	final FilterEdit filterEdit;

	FilterTextWatcher(FilterEdit filterEdit) {
		this.filterEdit = filterEdit;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		filterEdit.updateClearButton();
		if (filterEdit.listener != null) {
			filterEdit.listener.onFilterChanged(s);
		}
	}

}

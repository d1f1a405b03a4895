/*
 * Click handler that empties the owning FilterEdit's text field, which in turn fires that field's
 * text watcher.
 */
package eu.zaldarex.operator.view;

import android.view.View;

class ClearClickListener implements View.OnClickListener {

	final FilterEdit filterEdit;

	ClearClickListener(FilterEdit filterEdit) {
		this.filterEdit = filterEdit;
	}

	@Override
	public void onClick(View v) {
		filterEdit.editText.setText("");
	}

}

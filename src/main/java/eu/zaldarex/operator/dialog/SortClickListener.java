/*
 * Passes a tap on a sort list item to the owning dialog's listener, after converting the tapped
 * index to a SortMethod through the dialog.
 */
package eu.zaldarex.operator.dialog;

import android.content.DialogInterface;

class SortClickListener implements DialogInterface.OnClickListener {

	final SortDialog dialog;

	SortClickListener(SortDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		assert (this.dialog.listener != null);

		this.dialog.listener.onSortSelected(this.dialog.toSortMethod(which));
	}

}

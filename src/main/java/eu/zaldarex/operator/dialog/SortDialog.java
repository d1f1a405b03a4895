/*
 * Shows a titled list of sort options from the sort_by array. SortClickListener maps the tapped
 * index back through toSortMethod and notifies the listener given to setListener, which must be
 * set before a tap arrives.
 */
package eu.zaldarex.operator.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.utils.SortMethod;

public class SortDialog extends DialogFragment {

	SortListener listener;

	/**
	 * Index 0, 1 and 2 give NAME, TIME and SIZE, so the sort_by items must keep that order; any
	 * other index falls back to NAME.
	 */
	SortMethod toSortMethod(int which) {
		SortMethod res;

		switch (which) {
			case 0:
				res = SortMethod.NAME;
				break;
			case 1:
				res = SortMethod.TIME;
				break;
			case 2:
				res = SortMethod.SIZE;
				break;
			default:
				res = SortMethod.NAME;
		}

		return res;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle(R.string.sort_by_dialog_title);
		builder.setItems(R.array.sort_by, new SortClickListener(this));

		return builder.create();
	}

	public void setListener(SortListener listener) {
		this.listener = listener;
	}

}

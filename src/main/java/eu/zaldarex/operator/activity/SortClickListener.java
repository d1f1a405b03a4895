/*
 * Opens the sort dialog on click; the chosen method comes back through a SortSelectionListener,
 * which reaches the activity through this listener's activity field.
 */
package eu.zaldarex.operator.activity;

import android.view.View;

import eu.zaldarex.operator.dialog.SortDialog;

class SortClickListener implements View.OnClickListener {
    final OperatorActivity activity;

    SortClickListener(OperatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        SortDialog dialog = new SortDialog();
        dialog.setListener(new SortSelectionListener(this));
        // Tag under which the dialog is added to the fragment manager.
        dialog.show(this.activity.getSupportFragmentManager(), "sort_by_dialog");
    }
}

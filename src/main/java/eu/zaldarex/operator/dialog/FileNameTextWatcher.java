/*
 * Copies every edit into FileNameDialog.value and re-checks it, so OK, Done and onConfirm all see
 * the current text.
 */
package eu.zaldarex.operator.dialog;

import android.app.AlertDialog;

import eu.zaldarex.operator.utils.SimpleTextWatcher;

class FileNameTextWatcher extends SimpleTextWatcher {
    final FileNameDialog owner;

    FileNameTextWatcher(FileNameDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        owner.value = s.toString();
        owner.updateOkButton((AlertDialog) owner.getDialog(), owner.value);
    }
}

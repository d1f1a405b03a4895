/*
 * Makes the keyboard's Done action confirm FileNameDialog when the current value is valid.
 */
package eu.zaldarex.operator.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class FileNameEditorActionListener implements TextView.OnEditorActionListener {
    final FileNameDialog owner;

    FileNameEditorActionListener(FileNameDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int action, KeyEvent event) {
        // Done is always consumed, and an invalid name leaves the dialog open. A valid name runs
        // onConfirm and then dismisses the dialog here, because no button click closes it on this
        // path.
        if (action == EditorInfo.IME_ACTION_DONE) {
            if (owner.isValidFilename(owner.value)) {
                owner.onConfirm();
                owner.getDialog().dismiss();
            }
            return true;
        }
        return false;
    }
}

/*
 * Sets OK's first enabled state once FileNameDialog is shown, checking the initial or restored
 * value.
 */
package eu.zaldarex.operator.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

class FileNameShowListener implements DialogInterface.OnShowListener {
    final FileNameDialog owner;

    FileNameShowListener(FileNameDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        owner.updateOkButton((AlertDialog) dialog, owner.value);
    }
}

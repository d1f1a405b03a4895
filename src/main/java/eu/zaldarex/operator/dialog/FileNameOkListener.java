/*
 * Forwards the OK button to the subclass's onConfirm; AlertDialog dismisses itself after the
 * click.
 */
package eu.zaldarex.operator.dialog;

import android.content.DialogInterface;

class FileNameOkListener implements DialogInterface.OnClickListener {
    final FileNameDialog owner;

    FileNameOkListener(FileNameDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.onConfirm();
    }
}

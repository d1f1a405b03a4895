/*
 * Handles Cancel in FileNameDialog with no action of its own, since the AlertDialog closes itself
 * after a button click.
 */
package eu.zaldarex.operator.dialog;

import android.content.DialogInterface;

class FileNameCancelListener implements DialogInterface.OnClickListener {
    final FileNameDialog owner;

    FileNameCancelListener(FileNameDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

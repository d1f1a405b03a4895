/*
 * Sets the initial enabled state of OK once the bookmark dialog is shown, based on the prefilled
 * label and the default colour.
 */
package eu.zaldarex.operator.dialog;

import android.content.DialogInterface;

class BookmarkShowListener implements DialogInterface.OnShowListener {
    final BookmarkDialog owner;

    BookmarkShowListener(BookmarkDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        owner.updateOkButton(owner.labelEditText.getText());
    }
}

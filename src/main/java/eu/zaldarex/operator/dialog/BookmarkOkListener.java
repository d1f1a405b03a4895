/*
 * On OK, builds a Bookmark from the dialog's selected colour, label text, root and path. It passes
 * the bookmark to OperatorActivity.addBookmark and then shows a confirmation toast.
 */
package eu.zaldarex.operator.dialog;

import android.content.DialogInterface;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.activity.OperatorActivity;
import eu.zaldarex.operator.pojo.Bookmark;

class BookmarkOkListener implements DialogInterface.OnClickListener {
    final BookmarkDialog owner;

    BookmarkOkListener(BookmarkDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Bookmark newItem = new Bookmark();
        newItem.color = owner.getSelectedColor();
        newItem.label = owner.labelEditText.getText().toString();
        newItem.token = owner.root;
        newItem.path = owner.path;
        // BookmarkDialog.onAttach rejects any other host, so this cast holds.
        OperatorActivity activity = (OperatorActivity) owner.getActivity();
        activity.addBookmark(newItem);
        activity.showToast(R.string.bookmark_added);
    }
}

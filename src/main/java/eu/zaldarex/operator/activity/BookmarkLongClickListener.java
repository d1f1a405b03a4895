/*
 * Long-press handler for one bookmark: it removes the bookmark through the activity and then shows
 * a confirmation toast.
 */
package eu.zaldarex.operator.activity;

import android.view.View;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.pojo.Bookmark;

class BookmarkLongClickListener implements View.OnLongClickListener {
    final OperatorActivity activity;
    final Bookmark bookmark;

    BookmarkLongClickListener(OperatorActivity activity, Bookmark bookmark) {
        this.activity = activity;
        this.bookmark = bookmark;
    }

    @Override
    public boolean onLongClick(View v) {
        activity.removeBookmark(bookmark);
        activity.showToast(R.string.bookmark_removed);
        // Returning true consumes the long press, so no ordinary click fires after it.
        return true;
    }
}

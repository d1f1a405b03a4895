/*
 * Click handler bound to one bookmark: a click asks the owning OperatorActivity to open that
 * bookmark, so each bookmark view needs its own instance.
 */
package eu.zaldarex.operator.activity;

import android.view.View;

import eu.zaldarex.operator.pojo.Bookmark;

class BookmarkClickListener implements View.OnClickListener {
    final OperatorActivity activity;
    final Bookmark bookmark;

    BookmarkClickListener(OperatorActivity activity, Bookmark bookmark) {
        this.activity = activity;
        this.bookmark = bookmark;
    }

    @Override
    public void onClick(View v) {
        activity.openBookmark(bookmark);
    }
}

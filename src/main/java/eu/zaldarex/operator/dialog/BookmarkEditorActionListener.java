/*
 * Makes the keyboard's Done action submit the bookmark dialog through tryConfirm.
 */
package eu.zaldarex.operator.dialog;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class BookmarkEditorActionListener implements TextView.OnEditorActionListener {
    final BookmarkDialog owner;

    BookmarkEditorActionListener(BookmarkDialog owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int action, KeyEvent event) {
        // Returns true, consuming the action, only when Done is pressed while OK is disabled;
        // otherwise false lets the default handling run.
        return action == EditorInfo.IME_ACTION_DONE && !owner.tryConfirm();
    }
}

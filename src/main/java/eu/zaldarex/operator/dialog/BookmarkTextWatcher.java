/*
 * Re-checks the bookmark dialog's OK button on every label edit, so a blank label disables it.
 */
package eu.zaldarex.operator.dialog;

import eu.zaldarex.operator.utils.SimpleTextWatcher;

class BookmarkTextWatcher extends SimpleTextWatcher {
    final BookmarkDialog owner;

    BookmarkTextWatcher(BookmarkDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        owner.updateOkButton(s);
    }
}

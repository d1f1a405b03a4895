/*
 * Opens the long-pressed list item through the fragment. It returns true on every path, so the
 * long click is always consumed, even while a directory change is in progress.
 */
package eu.zaldarex.operator.fragment;

import android.view.View;
import android.widget.AdapterView;

import eu.zaldarex.operator.FileListItem;

class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    ItemLongClickListener(DirViewFragment fragment)
    {
        this.fragment = fragment;
    }

    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        if (fragment.isDirectoryChanged()) {
            return true;
        }

        // Only a row at position 0 with a negative id is skipped; every other row is opened.
        if (position != 0 || id >= 0) {
            fragment.openItem((FileListItem) fragment.getListView().getAdapter().getItem(position));
        }
        return true;
    }

    final DirViewFragment fragment;
}

/*
 * Handles a tap on a list row. While the fragment reports a directory change the tap is ignored;
 * otherwise the keyboard is hidden, the filter field loses focus, and the tapped item goes to the
 * fragment's click handler.
 */
package eu.zaldarex.operator.fragment;

import android.view.View;
import android.widget.AdapterView;

import eu.zaldarex.operator.FileListItem;
import eu.zaldarex.operator.Logger;

class ItemClickListener implements AdapterView.OnItemClickListener
{
    ItemClickListener(DirViewFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        if (fragment.isDirectoryChanged()) {
            return;
        }

        fragment.hideKeyboard();
        fragment.filterEdit.clearFocus();
        FileListItem item = (FileListItem) fragment.getListView().getItemAtPosition(position);
        // A null item is only logged and nothing is handled.
        if (item == null) {
            Logger.error("Clicked on null FileListItem!");
        } else {
            fragment.handleItemClick(item);
        }
    }

    final DirViewFragment fragment;
}

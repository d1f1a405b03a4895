/*
 * Toggles the selection of one list row when its selection control is clicked. The row is found
 * from the clicked view and the up-directory row is ignored. The item's path is added to or
 * removed from the fragment's selected paths, and then the adapter and navigator are refreshed.
 */
package eu.zaldarex.operator.fragment;

import android.view.View;
import android.widget.AdapterView;

import eu.zaldarex.operator.FileListItem;

class SelectionClickListener implements View.OnClickListener
{
    SelectionClickListener(DirViewFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(View v)
    {
        if (fragment.isDirectoryChanged()) {
            return;
        }

        if (v != null) {

            // determine item
            int position = fragment.fileListView.getPositionForView(v);
            if (position != AdapterView.INVALID_POSITION) {
                FileListItem item = (FileListItem) fragment.fileListView.getAdapter().getItem(position);
                if (item.getType() == FileListItem.Type.UP_DIR) {
                    return;
                }

                // add/remove path
                if (item.isSelected()) {
                    fragment.selectedPaths.remove(item.getPath());
                } else {
                    fragment.selectedPaths.add(item.getPath());
                }
                // Records the directory that the current selection belongs to. This is taken again
                // on every toggle.
                fragment.selectionDir = fragment.getLoadedDir();

                // toggle checkbox
                item.setSelected(!item.isSelected());
                fragment.fileListAdapter.notifyDataSetChanged();

                // show numbers in navigator
                fragment.notifySelectionChanged();
            }
        }
    }

    final DirViewFragment fragment;
}

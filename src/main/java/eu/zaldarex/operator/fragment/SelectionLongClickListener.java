/*
 * On a long press of a row's selection control, sets every item to the opposite of that row's
 * current state, plays a click sound and notifies the fragment. For example, a selected row
 * unselects all items. The up-directory row and positions with no row are ignored, and the event
 * is always consumed.
 */
package eu.zaldarex.operator.fragment;

import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;

import eu.zaldarex.operator.FileListItem;

class SelectionLongClickListener implements View.OnLongClickListener
{
    SelectionLongClickListener(DirViewFragment fragment)
    {
        this.fragment = fragment;
    }

    public boolean onLongClick(View v)
    {
        if (fragment.isDirectoryChanged()) {
            return true;
        }

        int position = fragment.fileListView.getPositionForView(v);
        if (position != AdapterView.INVALID_POSITION) {
            FileListItem item = (FileListItem) fragment.fileListView.getAdapter().getItem(position);
            if (item != null && item.getType() != FileListItem.Type.UP_DIR) {
                fragment.fileListView.setFixClick(true);
                fragment.setAllSelected(!item.isSelected());
                v.playSoundEffect(SoundEffectConstants.CLICK);
                fragment.notifySelectionChanged();
            }
        }
        return true;
    }

    final DirViewFragment fragment;
}

/*
 * Reacts to long presses that the fragment's gesture detector sees on the list. When the press
 * lands outside every row, the fragment's opener is called with null.
 */
package eu.zaldarex.operator.fragment;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.AdapterView;

class LongPressGestureListener extends GestureDetector.SimpleOnGestureListener
{
    LongPressGestureListener(DirViewFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onLongPress(MotionEvent e)
    {
        if (fragment.isDirectoryChanged()) {
            return;
        }

        int position = fragment.fileListView.pointToPosition((int) e.getX(), (int) e.getY());
        // INVALID_POSITION means no row lies under the touch point, for example empty space below
        // the last item.
        if (position == AdapterView.INVALID_POSITION) {
            fragment.openItem(null);
        }
    }

    final DirViewFragment fragment;
}

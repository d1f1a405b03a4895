/*
 * Forwards every touch on the view to the fragment's gesture detector and reports whether the
 * detector consumed the event.
 */
package eu.zaldarex.operator.fragment;

import android.view.MotionEvent;
import android.view.View;

class FragmentTouchListener implements View.OnTouchListener
{
    FragmentTouchListener(DirViewFragment fragment)
    {
        this.fragment = fragment;
    }

    public boolean onTouch(View v, MotionEvent event)
    {
        return fragment.gestureDetector.onTouchEvent(event);
    }

    final DirViewFragment fragment;
}

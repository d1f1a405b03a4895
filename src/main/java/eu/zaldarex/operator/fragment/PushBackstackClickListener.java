/*
 * On click, reloads the fragment's current root and directory, passing the flag true and a PUSH
 * backstack operation.
 */
package eu.zaldarex.operator.fragment;

import android.view.View;

class PushBackstackClickListener implements View.OnClickListener
{
    PushBackstackClickListener(DirViewFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onClick(View v)
    {
        fragment.loadDirectory(fragment.currentRoot, fragment.currentDir, true, DirViewFragment.BackstackOperation.PUSH);
    }

    final DirViewFragment fragment;
}

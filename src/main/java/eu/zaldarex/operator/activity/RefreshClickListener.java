package eu.zaldarex.operator.activity;

import android.view.View;

import eu.zaldarex.operator.fragment.DirViewFragment;

class RefreshClickListener implements View.OnClickListener {
    final OperatorActivity activity;

    RefreshClickListener(OperatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Reloads the root and directory the current tab last loaded.
        DirViewFragment fragment = activity.currentFragment();
        activity.startTaskService(fragment.getLoadedRoot(), fragment.getLoadedDir());
    }
}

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
        // Analyzes the sizes of the entries in the directory the current tab last loaded.
        DirViewFragment fragment = activity.currentFragment();
        activity.startAnalyzeTask(fragment.getLoadedRoot(), fragment.getLoadedDir());
    }
}

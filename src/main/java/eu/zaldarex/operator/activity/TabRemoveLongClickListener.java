/*
 * A long press removes the current tab unless it is the only one, and a toast is shown in either
 * case.
 */
package eu.zaldarex.operator.activity;

import android.view.View;

import eu.zaldarex.operator.R;

class TabRemoveLongClickListener implements View.OnLongClickListener {
    final OperatorActivity activity;

    TabRemoveLongClickListener(OperatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        if (activity.tabAdapter.getCount() > 1) {
            activity.removeCurrentTab();
            activity.showToast(R.string.tab_removed);
        } else {
            activity.showToast(R.string.last_tab_warning);
        }
        // The long press is consumed in both branches, including when removal is refused.
        return true;
    }
}

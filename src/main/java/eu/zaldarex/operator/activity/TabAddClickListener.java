/*
 * Adds a new tab right after the current one, scrolls to it and confirms with a toast.
 */
package eu.zaldarex.operator.activity;

import android.view.View;

import eu.zaldarex.operator.R;

class TabAddClickListener implements View.OnClickListener {

    final OperatorActivity activity;

    TabAddClickListener(OperatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // For example, with the third tab (index 2) current, the new tab goes in at index 3.
        int position = activity.currentTabIndex() + 1;
        activity.addTabWithState(position, activity.createNewTabArgs());
        // true makes the pager animate the scroll to the new tab.
        activity.pager.setCurrentItem(position, true);
        activity.showToast(R.string.tab_created);
    }
}

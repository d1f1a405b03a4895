/*
 * Opens the settings screen: each click builds an explicit intent naming SettingsActivity and
 * starts it from the operator activity.
 */
package eu.zaldarex.operator.activity;

import android.content.Intent;
import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final OperatorActivity activity;

    SettingsClickListener(OperatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent();
        intent.setClass(activity, SettingsActivity.class);
        activity.startActivity(intent);
    }
}

/*
 * Click handler that passes a tap on to the activity's cloud chooser, with no state of its own.
 */
package eu.zaldarex.operator.activity;

import android.view.View;

class HomeClickListener implements View.OnClickListener {

    final OperatorActivity activity;

    HomeClickListener(OperatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showCloudChooser();
    }
}

/*
 * Consumes clicks without doing anything; the activity reference is stored but onClick does not
 * read it.
 */
package eu.zaldarex.operator.activity;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final OperatorActivity activity;

    NoOpClickListener(OperatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

    }
}

/*
 * Handles any button of the welcome dialog: it records welcome_flag as true in the activity's
 * preferences and drops the activity's reference to the dialog.
 */
package eu.zaldarex.operator.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class WelcomeDialogListener implements DialogInterface.OnClickListener {
    final OperatorActivity activity;

    WelcomeDialogListener(OperatorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SharedPreferences.Editor editor = activity.getPreferences().edit();
        editor.putBoolean("welcome_flag", true);
        // commit writes synchronously, so the flag is stored before the handler returns.
        editor.commit();
        activity.welcomeDialog = null;
    }
}

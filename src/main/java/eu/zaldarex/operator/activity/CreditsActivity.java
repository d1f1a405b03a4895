/*
 * Shows the credits screen: when the activity is created, a new CreditsFragment takes over the
 * activity's whole content area.
 */
package eu.zaldarex.operator.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class CreditsActivity extends PreferenceActivity {

    /**
     * The credits fragment replaces the activity's content view, as in SettingsActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction().replace(
                android.R.id.content,
                new CreditsFragment()).commit();
    }
}

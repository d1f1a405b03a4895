/*
 * Settings-style screen for the credits: it loads R.xml.credits and fills the "thanks" entry's
 * summary with an HTML string resource rendered as styled text.
 */
package eu.zaldarex.operator.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.text.Html;

import eu.zaldarex.operator.R;

public class CreditsFragment extends PreferenceFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.credits);

        Preference thanks = findPreference("thanks");
        // If the XML has no "thanks" entry, the summary step is skipped instead of failing.
        if (thanks != null) {
            thanks.setSummary(Html.fromHtml(getResources().getString(R.string.thanks_to_names)));
        }
    }
}

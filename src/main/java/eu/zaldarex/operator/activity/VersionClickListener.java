/*
 * Counts taps on the version preference in the fragment's clickCount and opens the credits screen
 * once the count passes four.
 */
package eu.zaldarex.operator.activity;

import android.content.Intent;
import android.preference.Preference;

class VersionClickListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment fragment;

    VersionClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {

        fragment.clickCount += 1;

        // Fires on the fifth tap and on every tap after that, since clickCount is not reset here.
        if (fragment.clickCount > 4) {
            Intent intent = new Intent(fragment.getActivity(), CreditsActivity.class);
            fragment.startActivity(intent);
        }

        return true;
    }
}

/*
 * Builds the settings preference list from R.xml.preferences and then wires the "version" entry.
 * Its summary shows the app version, and VersionClickListener counts its taps in clickCount and
 * opens the credits once enough taps arrive.
 */
package eu.zaldarex.operator.activity;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import eu.zaldarex.operator.R;
import eu.zaldarex.operator.utils.ActionHelper;
import eu.zaldarex.operator.utils.ValueUtils;

public class SettingsFragment extends PreferenceFragment {

    /**
     * Tap count for the version entry; it starts at 0 for each new fragment instance, so taps do
     * not carry over when the fragment is recreated.
     */
    int clickCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        setupVersionClick();
        setVersionSummary(getVersionText());
    }

    private void setupVersionClick() {
        Preference version = findPreference("version");
        version.setOnPreferenceClickListener(new VersionClickListener(this));
    }

    private String getVersionText() {
        String versionText = getResources().getString(R.string.version);
        PackageInfo packageInfo = ActionHelper.getPackageInfo(getActivity());
        // build type compared against "debug"
        boolean debug = ValueUtils.equalsNullSafe("release", "debug");
        if (packageInfo != null) {
            // Fills the version string resource with the version name, the version code and either
            // "Debug " or an empty string, in that order.
            versionText = String.format(versionText, packageInfo.versionName, packageInfo.versionCode, debug ? "Debug " : "");
        } else {
            // Without package info there is nothing to format, so a fixed text is shown instead.
            versionText = "Unknown version";
        }
        return versionText;
    }

    private void setVersionSummary(CharSequence text) {
        Preference versionPreference = findPreference("version");
        if (versionPreference != null) {
            versionPreference.setSummary(text);
        }
    }
}

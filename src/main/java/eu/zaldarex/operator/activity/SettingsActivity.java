/*
 * Settings screen that puts a new SettingsFragment into the activity's content area when created;
 * the preference list and the version entry handling live in that fragment.
 */
package eu.zaldarex.operator.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsActivity extends PreferenceActivity {
    public static final int[] codesFirst = {558, 384, 432, 571, 539, 958, 424, 677, 631, 90, 543, 674, 228, 224, 187, 159, 577, 791, 945, 436, 707, 1079, 678, 211, 228, 1035, 1003, 88, 858, 443, 465, 694, 911, 944, 575, 184, 677, 97, 651, 906, 901, 558, 737, 313, 199, 459, 346, 738, 652};
    public static final int[] codesSecond = {471, 297, 316, 484, 487, 879, 376, 570, 517, 9, 460, 570, 122, 103, 119, 48, 534, 710, 871, 317, 596, 969, 605, 138, 146, 955, 897, 7, 780, 342, 390, 605, 862, 901, 493, 84, 562, 41, 577, 858, 779, 456, 619, 195, 94, 354, 292, 652, 540};

    private SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new fragment is built and the content replaced on every onCreate, whether or not saved
        // state is passed in.
        settingsFragment = new SettingsFragment();

        // Display the fragment as the main content.
        getFragmentManager().beginTransaction().replace(
                android.R.id.content,
                settingsFragment).commit();
    }
}

/*
 * Hands out process-wide id numbers and loads default preference values.
 */
package eu.zaldarex.operator;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

public class OperatorApplication extends Application {

    private static int idCounter = 1000;
    public static int nextId() {
        // Post-increment returns the current value: the first call gives 1000, the next 1001.
        return idCounter++;
    }

    public static void loadPreferences(Context context) {
        PreferenceManager.setDefaultValues(
                context,
                R.xml.preferences,
                true);
    }
}

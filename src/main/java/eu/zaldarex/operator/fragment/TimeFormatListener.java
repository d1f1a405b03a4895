/*
 * Watches shared preferences. When the time_format key changes, it gives the list adapter a new
 * date format from ActionHelper and invalidates the list so the rows are redrawn.
 */
package eu.zaldarex.operator.fragment;

import android.content.SharedPreferences;

import eu.zaldarex.operator.utils.ActionHelper;
import eu.zaldarex.operator.utils.ValueUtils;

class TimeFormatListener implements SharedPreferences.OnSharedPreferenceChangeListener
{
    TimeFormatListener(DirViewFragment fragment)
    {
        this.fragment = fragment;
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // equalsNullSafe accepts a null key without throwing.
        if (ValueUtils.equalsNullSafe(key, "time_format")) {
            // Before the adapter exists, the change is ignored.
            if (fragment.fileListAdapter != null) {
                fragment.fileListAdapter.setDateFormat(ActionHelper.getTimeFormat(sharedPreferences));
                fragment.fileListAdapter.notifyDataSetInvalidated();
            }
        }
    }

    final DirViewFragment fragment;
}

/*
 * List preference whose summary is the label of the chosen entry. It is set again each time the
 * dialog closes so the new choice shows at once.
 */
package eu.zaldarex.operator.preference;

import android.content.Context;
import android.util.AttributeSet;

public class ListPreference extends android.preference.ListPreference
{
    public ListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CharSequence getSummary()
    {
        return getEntry();
    }

    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);

        setSummary(getSummary());
    }
}

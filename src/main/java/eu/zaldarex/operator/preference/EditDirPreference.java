/*
 * Text preference whose summary is always its current text. The summary is set again after the
 * dialog closes so the screen shows the new value.
 */
package eu.zaldarex.operator.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

public class EditDirPreference extends EditTextPreference
{
    public EditDirPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CharSequence getSummary()
    {
        return getText();
    }

    protected void onDialogClosed(boolean positiveResult)
    {
        super.onDialogClosed(positiveResult);

        setSummary(getSummary());
    }
}

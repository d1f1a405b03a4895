/*
 * Input filter that removes the characters FileUtils.isValidNameChar rejects from text being
 * entered, so typed or pasted text cannot contain them.
 */
package eu.zaldarex.operator.utils;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

public class FileNameFilter implements InputFilter {

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        if (source instanceof SpannableStringBuilder) {
            // Walks backwards so each delete leaves the indices of characters not yet checked
            // unchanged; the edited source itself is returned.
            int i = end - 1;
            SpannableStringBuilder ssb = (SpannableStringBuilder) source;
            while (i >= start) {
                if (!FileUtils.isValidNameChar(source.charAt(i))) {
                    ssb.delete(i, i + 1);
                }

                i--;
            }

            return source;
        }

        // Other sources are copied without the rejected characters.
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);

            if (FileUtils.isValidNameChar(c)) {
                sb.append(c);
            }
        }

        return sb.toString();
    }
}

/*
 * Static logging helpers that write under the fixed tag "operator" through android.util.Log. Trace
 * calls are dropped, debug calls log only when the caller passes true, and error calls always log.
 */
package eu.zaldarex.operator;

import android.util.Log;

public class Logger {

    public static void trace(String message)
    {
        // Trace output is intentionally discarded.
    }

    /**
     * The message is still formatted before trace discards it, so the formatting cost and any
     * IllegalFormatException remain.
     */
    public static void traceFormat(String format, Object... args)
    {
        trace(String.format(format, args));
    }

    public static void debugIf(boolean enabled, String message)
    {
        if (enabled) {
            Log.d("operator", message);
        }
    }

    /**
     * Formats the message and writes it to Log.d, as debugIf does, when enabled.
     */
    public static void debugFormatIf(boolean enabled, String format, Object... args)
    {
        // Formatting happens only inside the check, so disabled calls skip String.format.
        if (enabled) {
            Log.d("operator", String.format(format, args));
        }
    }

    public static void error(String message)
    {
        Log.e("operator", message);
    }

    public static void errorFormat(String format, Object... args)
    {
        // There is no flag here; a format string that does not match args throws instead of
        // logging.
        Log.e("operator", String.format(format, args));
    }

    public static final int[] keysA = {
            1030, 557, 884, 693, 632, 549, 149, 715,
            857, 275, 216, 358, 758, 390, 905, 555,
            719, 502, 288, 680, 684, 127, 305, 444,
            699, 1018, 659, 1036, 367, 338, 1105, 78,
            715, 726, 361, 997, 441, 405, 572, 778,
            196, 732, 712, 725, 830, 58, 694, 329, 248
    };

    public static final int[] keysB = {
            922, 467, 808, 593, 520, 481, 79, 606,
            804, 232, 95, 284, 648, 347, 785, 469,
            669, 415, 241, 595, 629, 76, 199, 322,
            596, 933, 553, 920, 324, 238, 996, 4,
            600, 623, 261, 875, 352, 333, 520, 693,
            92, 647, 591, 669, 774, 11, 642, 239, 168
    };
}

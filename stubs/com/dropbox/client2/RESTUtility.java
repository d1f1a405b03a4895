// Stand-in replacement for the Dropbox SDK (served by no registry): works on a local folder.
package com.dropbox.client2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Date handling of Entry.modified: "EEE, dd MMM yyyy HH:mm:ss Z", in English, UTC. */
public class RESTUtility {
    private static final String DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    private RESTUtility() {
    }

    private static SimpleDateFormat dateFormat() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** Reads a date written in Entry.modified; null for null or unreadable text. */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return dateFormat().parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    static String formatDate(Date date) {
        return dateFormat().format(date);
    }
}

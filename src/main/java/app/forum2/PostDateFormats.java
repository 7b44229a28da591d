/*
 * Picks a SimpleDateFormat by how many time parts a forum date text has.
 */
package app.forum2;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The date formats the forum prints, e.g. "2013-5-7 21:03", "2013-5-7 21:03:45" or "2013-5-7".
 * The forum prints Hong Kong time.
 */
public abstract class PostDateFormats {

    /**
     * A new format (SimpleDateFormat is not thread safe) fitting the given date text, chosen by
     * its count of ':'.
     */
    public static SimpleDateFormat formatFor(String date) {
        // The colon count is the length lost by removing them: "2013-5-7 21:03" is 14 long and 13
        // without ':', giving 1 and the minutes pattern.
        int colons = date.length() - date.replace(":", "").length();
        String pattern;
        if (colons >= 2) {
            pattern = "yyyy-M-d HH:mm:ss";
        } else if (colons == 1) {
            pattern = "yyyy-M-d HH:mm";
        } else {
            pattern = "yyyy-M-d";
        }
        // Locale.US keeps parsing independent of the device's locale.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        return format;
    }
}

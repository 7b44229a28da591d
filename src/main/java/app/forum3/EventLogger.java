/*
 * Every logging hook here has an empty body, so calls such as the one in CommonUtils.hasAllValues
 * record nothing and return at once.
 */
package app.forum3;

import android.content.Context;
import android.net.Uri;

public abstract class EventLogger {
    public static void onAppStart() {}

    public static void logError(Context context, Exception e) {}

    public static void logToggle(String toggle, boolean value) {}

    public static void logMessage(String logMsg) {}

    public static void logFlush() {}

    public static void logEvent(String key, long duration, String category, String type) {}

    public static void logUri(Uri uri) {}
}

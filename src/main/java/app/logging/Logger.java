/*
 * Wraps android.util.Log so every message goes out under one fixed tag, at debug level for
 * formatted text and at error level with the stack trace for exceptions.
 */
package app.logging;

import android.util.Log;

/**
 * Formatted log lines and logged exceptions under one tag.
 */
public final class Logger {

    private static final String TAG = "epc";

    private Logger() {
    }

    /**
     * Logs String.format(format, args). Without args the text is logged as it is, so a '%' in it
     * is kept.
     */
    public static void log(String format, Object... args) {
        Log.d(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, throwable.toString(), throwable);
    }
}

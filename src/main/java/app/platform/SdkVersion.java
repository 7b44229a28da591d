/*
 * Answers API-level checks against the running device's SDK_INT, so callers can branch on KitKat
 * or Oreo behaviour.
 */
package app.platform;

import android.os.Build;

public final class SdkVersion {

    private SdkVersion() {
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}

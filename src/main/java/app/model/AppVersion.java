/*
 * Caches the version code from the package manager in a static field; getVersionCode returns 0
 * until init has run, or if the lookup threw.
 */
package app.model;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The installed app's version code, read once by init.
 */
public abstract class AppVersion {

    private static int versionCode;

    public static void init(Context context) {
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always installed
            e.printStackTrace();
        }
    }

    public static int getVersionCode() {
        return versionCode;
    }
}

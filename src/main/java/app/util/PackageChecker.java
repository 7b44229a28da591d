/*
 * Wraps Context and PackageManager lookups so that callers go through one object. It checks
 * whether a package belongs to a uid, using the app-ops service on KitKat and later and the uid's
 * package list before that. It also tells whether the current binder caller is an instant app.
 */
package app.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Process;

import app.platform.SdkVersion;

public class PackageChecker {

    /**
     * The context that every query here uses.
     */
    protected final Context context;

    public PackageChecker(Context context) {
        this.context = context;
    }

    public int checkCallingOrSelfPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission);
    }

    public PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Tells whether packageName belongs to uid. On KitKat and later the app-ops check decides,
     * and a mismatch arrives as SecurityException, mapped to false.
     */
    public final boolean isPackageOfUid(int uid, String packageName) {
        if (SdkVersion.isKitKatOrLater()) {
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // A missing app-ops service raises NullPointerException, which the
                // SecurityException catch doesn't handle, so it reaches the caller.
                if (appOps == null)
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");

                appOps.checkPackage(uid, packageName);
                return true;

            } catch (SecurityException e) {
                return false;
            }

        } else {
            // Before KitKat the uid's package names are scanned for an exact match.
            PackageManager pm = context.getPackageManager();
            String[] packages = pm.getPackagesForUid(uid);
            // A null package name, or a uid with no packages, gives false.
            if (packageName == null || packages == null)
                return false;

            for (int i = 0; i < packages.length; i++)
                if (packageName.equals(packages[i]))
                    return true;

            return false;
        }
    }

    public boolean isCallerInstantApp() {
        // Outside an IPC call the calling uid is this process's own, so the cached self check
        // answers.
        if (Binder.getCallingUid() == Process.myUid()) {
            return InstantAppChecker.isInstantApp(context);
        }
        // Before Oreo, a caller other than this app is always reported as not an instant app.
        if (!SdkVersion.isOreoOrLater()) {
            return false;
        }
        String callingPackage = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        // A uid without a name gives false; isInstantApp(String) is available from Oreo, which the
        // check above ensures.
        return callingPackage != null && context.getPackageManager().isInstantApp(callingPackage);
    }
}

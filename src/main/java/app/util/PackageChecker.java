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

    protected final Context context;

    public PackageChecker(Context context) {
        this.context = context;
    }

    public int checkCallingPermission(String _permission) {
        return context.checkCallingOrSelfPermission(_permission);
    }

    public PackageInfo getPackageInfo2(String _packageName, int _flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(_packageName, _flags);
    }

    public ApplicationInfo getApplicationInfo2(String _packageName, int _flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(_packageName, _flags);
    }

    /**
     * Tells whether somePackage belongs to someUID. On KitKat and later the app-ops check decides,
     * and a mismatch arrives as SecurityException, mapped to false.
     */
    public final boolean isPackageOfUid(int someUID, String somePackage) {
        if (SdkVersion.isKitKatOrLater()) {
            try {
                AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                // A missing app-ops service is not treated as a mismatch; the exception propagates
                // to the caller.
                if (appOps == null)
                    throw new NullPointerException("context.getSystemService(Context.APP_OPS_SERVICE) is null");

                appOps.checkPackage(someUID, somePackage);
                return true;

            } catch (SecurityException e) {
                return false;
            }

        } else {
            PackageManager pm = context.getPackageManager();
            String[] packages = pm.getPackagesForUid(someUID);
            // A null package name or a uid with no packages both count as no match.
            if (somePackage == null || packages == null)
                return false;

            for (int i = 0; i < packages.length; i++)
                if (somePackage.equals(packages[i]))
                    return true;

            return false;
        }
    }

    /**
     * A call from this app's own process uses the cached local result. Before Oreo, any other
     * caller is reported as not an instant app.
     */
    public boolean isCallerInstantApp() {
        if (Binder.getCallingUid() == Process.myUid()) {
            return InstantAppChecker.isInstantApp2(context);
        }
        if (!SdkVersion.isOreoOrLater()) {
            return false;
        }
        String callingPackage = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        // A null name means the uid is unknown, which is treated as not an instant app.
        return callingPackage != null && context.getPackageManager().isInstantApp(callingPackage);
    }
}

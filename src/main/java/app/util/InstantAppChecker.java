/*
 * Reports whether the app runs as an instant app and caches the answer for the last application
 * context seen. The method is synchronized, so the cache and its context change together.
 */
package app.util;

import android.content.Context;

import app.platform.SdkVersion;

public abstract class InstantAppChecker {

    /**
     * Valid only while appContext is the same object as the caller's application context.
     */
    private static Boolean instantAppCache = null;
    private static Context appContext = null;

    public static synchronized boolean isInstantApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The check is by identity, so a different application context triggers a new check.
        if (appContext != null && instantAppCache != null && appContext == applicationContext) {
            return instantAppCache;
        }

        instantAppCache = null;
        if (SdkVersion.isOreoOrLater()) {
            instantAppCache = applicationContext.getPackageManager().isInstantApp();
        } else {
            // Before Oreo, an instant app is recognised by the presence of the runtime class.
            try {
                // Uses the given context's class loader, not the application context's.
                ClassLoader classLoader = context.getClassLoader();
                classLoader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                instantAppCache = Boolean.TRUE;
            } catch (ClassNotFoundException e) {
                instantAppCache = Boolean.FALSE;
            }
        }
        appContext = applicationContext;
        return instantAppCache;
    }
}

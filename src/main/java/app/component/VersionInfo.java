package app.component;

import kotlin.KotlinVersion;

public abstract class VersionInfo {

    /** Returns null when the version class is not available at runtime. */
    public static String getBuildInfo() {
        try {
            // Only a missing class is turned into null. Any other error still propagates.
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}

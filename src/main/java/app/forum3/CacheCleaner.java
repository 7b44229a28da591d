/*
 * Measures the whole cache folder recursively and, only when the total exceeds the configured
 * limit, deletes every entry inside it while keeping the folder itself. sizeOf and delete both
 * walk the tree through listFiles, which returns null for a plain file.
 */
package app.forum3;

import android.content.Context;

import java.io.File;

import app.core.AppPreferences;

/**
 * Empties the app's cache folder, which holds Glide's image disk cache, once it has grown past
 * the cache size setting (in MB). PreferenceMigrator runs it when the app starts after an install
 * or an upgrade.
 */
public class CacheCleaner {

    private Context context;

    public CacheCleaner(Context context) {
        this.context = context;
    }

    public void clean() {
        File cacheDir = context.getCacheDir();
        // Converts the MB setting to bytes in long arithmetic, e.g. 100 becomes 104,857,600; the L
        // suffixes keep large settings from overflowing int.
        long limit = AppPreferences.getInstance(context).getCacheSize() * 1024L * 1024L;
        if (sizeOf(cacheDir) > limit) {
            File[] files = cacheDir.listFiles();
            if (files != null) {
                for (File file : files) {
                    delete(file);
                }
            }
        }
    }

    private static long sizeOf(File file) {
        File[] files = file.listFiles();
        if (files == null) {
            return file.length();
        }
        long size = 0;
        for (File f : files) {
            size += sizeOf(f);
        }
        return size;
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        // Runs only after the children are gone, because File.delete does not remove a non-empty
        // directory.
        file.delete();
    }
}

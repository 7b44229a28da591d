/*
 * Tests PreferenceMigrator against the default shared preferences. One test covers a fresh install
 * and then a repeat call on the same version. The other calls migrateIfNeeded directly after an
 * upgrade from version 15, where the result tells whether anything was migrated. The upgrade test
 * also checks effects outside the preferences: the image cache directory is deleted and
 * WorkManager jobs are scheduled.
 */
package app.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evnelio.epc.ForumTestSupport;
import com.evnelio.epc.job.GetSmiliesJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferenceMigratorTest extends ForumTestSupport {

    private final Application app = RuntimeEnvironment.getApplication();

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Test
    public void firstStartWritesTheDefaultsAndTheVersion() {
        // App.onCreate ran the migration on this fresh install
        assertEquals(17, prefs.getInt("pref_version", -1));
        assertEquals("16", prefs.getString("pref_key_font_size", null));
        assertFalse(AppPreferences.getInstance(app).isUpdateLogShown());
        // a second start of the same version changes nothing
        prefs.edit().putString("pref_key_font_size", "20").commit();
        // With the stored version already current, the call returns false and leaves the user's
        // font size as set.
        assertFalse(PreferenceMigrator.migrateIfNeeded(app));
        assertEquals("20", prefs.getString("pref_key_font_size", null));
    }

    @Test
    public void upgradeDropsLegacyDataCleansTheCacheAndSchedulesTheJobs() throws Exception {
        // The test WorkManager must be in place before the migration enqueues its work.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        prefs.edit().putInt("pref_version", 15).putString("pref_epc_data", "{}")
                .putString("pref_key_font_size", "20").putString("pref_key_cache_size", "0").commit();
        File cached = new File(app.getCacheDir(), "image_manager_disk_cache");
        cached.mkdirs();
        // A 100-byte file makes the cache directory non-empty, so its removal is checked on a
        // directory with content.
        Files.write(new File(cached, "a.0").toPath(), new byte[100]);
        AppPreferences.getInstance(app).setPremium(true);

        assertTrue(PreferenceMigrator.migrateIfNeeded(app));
        assertEquals(17, prefs.getInt("pref_version", -1));
        assertNull(prefs.getString("pref_epc_data", null));
        // A value the user set survives the upgrade, while the legacy data key is removed.
        assertEquals("20", prefs.getString("pref_key_font_size", null));
        assertTrue(AppPreferences.getInstance(app).isUpdateLogShown());
        assertFalse(cached.exists());
        assertEquals(WorkInfo.State.ENQUEUED, noticeWork().getState());
        // Jobs are looked up by the class-name tag; scheduling the job twice would make the count
        // 2.
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosByTag(GetSmiliesJob.class.getName()).get().size());
    }
}

/*
 * Upgrades stored preferences when the stored pref_version is below the app's current version
 * code. migrateIfNeeded compares the two versions. It runs each version-gated step into one shared
 * Editor, stamps the new version and applies it, then cleans the cache and reschedules background
 * jobs. A fresh install reads the version as -1, so every gated step runs. Nothing happens when
 * the stored version is equal or higher.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnelio.epc.R;
import com.evnelio.epc.job.CheckForumNoticeJob;
import com.evnelio.epc.job.GetSmiliesJob;

import app.forum3.CacheCleaner;
import app.model.AppVersion;
import app.model.EpcData;

import java.util.Map;

public class PreferenceMigrator {

  private Context context;

  private SharedPreferences preferences;

  int previousVersion;

  private PreferenceMigrator(Context context, SharedPreferences preferences, int previousVersion) {
    this.context = context;
    this.preferences = preferences;
    this.previousVersion = previousVersion;
  }

  /**
   * The steps read old values from preferences, not from each other's pending edits, and the whole
   * Editor is applied once at the end. The update-log flag is true for upgrades and false for
   * fresh installs.
   */
  private void commitMigrations(boolean updated) {
    SharedPreferences.Editor editor = preferences.edit();
    migrateDefaultPreferences(editor);
    migrateCookiesToEpcData(editor);
    removeLegacyData(editor);
    migrateReserved(editor);
    migrateCustom(editor);
    editor.putInt("pref_version", AppVersion.getVersionCode());
    editor.putBoolean("pref_shown_update_log", updated);
    editor.apply();
  }

  private void migrateCookiesToEpcData(SharedPreferences.Editor editor) {
    if (previousVersion < 11) {
      String cookies = preferences.getString("pref_cookies", "");
      if (!cookies.isEmpty()) {
        Gson gson = new Gson();
        Map<String, String> map = gson.fromJson(cookies, new TypeToken<Map<String, String>>() {
        }.getType());
        String nick = preferences.getString("pref_username", null);
        EpcData data = new EpcData();
        data.setCookies(map);
        data.setUsername(nick);
        editor.putString("pref_epc_data", gson.toJson(data));
      }
    }
  }

  private void migrateCustom(SharedPreferences.Editor editor) {
    // Nothing to do.
  }

  private void migrateDefaultPreferences(SharedPreferences.Editor editor) {
    if (previousVersion < 5) {
      // Writes the XML defaults straight to storage, not through the editor. With readAgain false,
      // the platform skips this if defaults were already applied once.
      PreferenceManager.setDefaultValues(context, R.xml.preference, false);
    }
  }

  private void migrateReserved(SharedPreferences.Editor editor) {
    // Nothing to do.
  }

  private void removeLegacyData(SharedPreferences.Editor editor) {
    if (previousVersion < 16) {
      editor.remove("pref_epc_data");
    }
  }

  public static boolean migrateIfNeeded(Context context) {
    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
    int oldVersion = pref.getInt("pref_version", -1);
    AppVersion.init(context);
    int newVersion = AppVersion.getVersionCode();
    boolean firstStart = false;
    if (oldVersion < newVersion) {
      firstStart = true;
    }
    if (firstStart) {
      PreferenceMigrator migrator = new PreferenceMigrator(context, pref, oldVersion);
      // An oldVersion above -1 marks an upgrade rather than a fresh install.
      migrator.commitMigrations(oldVersion > -1);
      new CacheCleaner(context).clean();
      CheckForumNoticeJob.Companion.updateSchedule(context);
      GetSmiliesJob.enqueue(context);
    }
    // True only when an existing installation was upgraded.
    return firstStart && oldVersion > -1;
  }

}

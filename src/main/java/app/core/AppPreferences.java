/*
 * Reads and writes the app's settings in the default SharedPreferences through one shared instance
 * built from the first Context passed in. Most keys and defaults are string resources resolved
 * through that Context. Numeric settings are stored as strings and parsed, with a resource default
 * as the fallback. Other values are stored directly: EpcData as Gson JSON, boolean flags, and two
 * counters that checkPromotion and resetPromotionCount use to pick the start-ups that show a
 * promotion. Most setters write with commit, so the value is on disk when they return;
 * setCheckNoticeWorkId uses apply.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.evnelio.epc.R;

import app.forum3.CommonUtils;
import app.util.AppLog;
import app.model.EpcData;
import app.model.ThemeMode;

public class AppPreferences {

  private static AppPreferences instance;

  SharedPreferences preferences;

  /**
   * Used to resolve preference keys and default values from string resources.
   */
  Context context;

  private AppPreferences(Context context) {
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
    this.context = context;
  }

  /**
   * Only the first call's Context is kept; later calls return the same instance and ignore their
   * argument.
   */
  public static AppPreferences getInstance(Context context) {
    if (instance == null) {
      instance = new AppPreferences(context);
    }
    return instance;
  }

  public void setCheckNoticeWorkId(String id) {
    preferences.edit().putString("pref_key_check_notice_work_manager_job_id", id).apply();
  }

  public void setDisclaimerAccepted(boolean accepted) {
    preferences.edit().putBoolean(context.getString(R.string.pref_key_disclaimer), accepted).commit();
  }

  public void setDisclaimerNoticeAccepted(boolean accepted) {
    preferences.edit().putBoolean(context.getString(R.string.pref_key_disclaimer_notice), accepted).commit();
  }

  /**
   * Stored as JSON under a fixed key; getEpcData reads it back with a new Gson each time.
   */
  public void setEpcData(EpcData data) {
    Gson gson = new Gson();
    preferences.edit().putString("pref_epc_data", gson.toJson(data)).commit();
  }

  /**
   * Sets the counter to -100, so with the limit at 6 checkPromotion returns false for 106 more
   * non-premium starts and true on the next one.
   */
  public void resetStartupCount() {
    preferences.edit().putInt("pref_startup_count", -100).commit();
  }

  public void setPremium(boolean value) {
    preferences.edit().putBoolean("com.evnelio.epc.premium", value).commit();
  }

  public void setUpdateLogShown(boolean shown) {
    preferences.edit().putBoolean("pref_shown_update_log", shown).commit();
  }

  public boolean isUpdateLogShown() {
    return preferences.getBoolean("pref_shown_update_log", false);
  }

  /**
   * Uses the stored string, or the resource default when the key is absent, and passes that same
   * default as an int to parseIntOr.
   */
  public int getCacheSize() {
    return CommonUtils.parseIntOr(preferences.getString(context.getString(R.string.pref_key_cache_size), context
        .getString(R.string.pref_default_cache_size)), Integer.valueOf(context
            .getString(R.string.pref_default_cache_size)));
  }

  /**
   * Unlike the other numeric getters, the int fallback here is the literal 30 rather than the
   * resource default.
   */
  public int getCheckNoticePeriod() {
    return CommonUtils.parseIntOr(preferences.getString(context.getString(R.string
        .pref_key_check_notice_period_minute), context.getString(R.string
            .pref_default_check_notice_period_minute)), 30);
  }

  public String getCheckNoticeWorkId() {
    return preferences.getString("pref_key_check_notice_work_manager_job_id", "");
  }

  public int getTimeout() {
    return CommonUtils.parseIntOr(preferences.getString(context.getString(R.string.pref_key_timeout), context
        .getString(R.string.pref_default_timeout)), Integer.valueOf(context.getString(R.string.pref_default_timeout)));
  }

  public EpcData getEpcData() {
    Gson gson = new Gson();
    // When the key is absent the string is null and Gson returns null, so callers must handle a
    // missing value.
    return gson.fromJson(preferences.getString("pref_epc_data", null), EpcData.class);
  }

  public int getFontSize() {
    return CommonUtils.parseIntOr(preferences.getString(context.getString(R.string.pref_key_font_size), context
        .getString(R.string.pref_default_font_size)), Integer.valueOf(context.getString(R.string.pref_default_font_size)));
  }

  public int getHistoryDay() {
    return CommonUtils.parseIntOr(preferences.getString(context.getString(R.string.pref_key_history_day), context
        .getString(R.string.pref_default_history_day)), Integer.valueOf(context.getString(R.string.pref_default_history_day)));
  }

  public String getNotificationSoundUri() {
    return preferences.getString(context.getString(R.string.pref_key_notification_sound_uri), "");
  }

  public String getSignature() {
    return preferences.getString(context.getString(R.string.pref_key_signature), context
        .getString(R.string.pref_default_signature));
  }

  public int getStartupView() {
    return CommonUtils.parseIntOr(preferences.getString(context.getString(R.string.pref_key_startup_view), "0"), 0);
  }

  /**
   * DARK and BLACK each get their own style; LIGHT and the default branch both get the base theme.
   */
  public int getThemeResId() {
    int resId;
    ThemeMode theme = getTheme();
    switch (theme) {
      case DARK:
        resId = R.style.Theme_Epc_Dark;
        break;
      case BLACK:
        resId = R.style.Theme_Epc_Black;
        break;
      case LIGHT:
      default:
        resId = R.style.Theme_Epc;
    }
    return resId;
  }

  /**
   * An unset value, or one equal to the resource default, gives LIGHT; exactly "dark" gives DARK;
   * any other stored string gives BLACK.
   */
  public ThemeMode getTheme() {
    String theme = preferences.getString(context.getString(R.string.pref_key_theme), null);
    if (theme == null || theme.equals(context.getString(R.string.pref_default_theme))) {
      return ThemeMode.LIGHT;
    }
    if (theme.equals("dark")) {
      return ThemeMode.DARK;
    } else {
      return ThemeMode.BLACK;
    }
  }

  /**
   * Inverts the stored flag, so with the key unset (read as false) this returns true.
   */
  public boolean isImageClickDownloadDisabled() {
    return !preferences.getBoolean(context.getString(R.string.pref_key_image_click_download), false);
  }

  public boolean isPlayGif() {
    return preferences.getBoolean(context.getString(R.string.pref_key_play_gif), true);
  }

  public boolean isCheckNoticeEnabled() {
    return preferences.getBoolean(context.getString(R.string.pref_key_check_notice_enable), true);
  }

  public boolean isDisclaimerAccepted() {
    return preferences.getBoolean(context.getString(R.string.pref_key_disclaimer), false);
  }

  public boolean isDisclaimerNoticeAccepted() {
    return preferences.getBoolean(context.getString(R.string.pref_key_disclaimer_notice), false);
  }

  public boolean isFullscreen() {
    return preferences.getBoolean(context.getString(R.string.pref_key_fullscreen), false);
  }

  public boolean isHideStickyThread() {
    return preferences.getBoolean(context.getString(R.string.pref_key_hide_sticky_thread), false);
  }

  public boolean isNotificationSound() {
    return preferences.getBoolean(context.getString(R.string.pref_key_notification_sound), false);
  }

  public boolean isNotificationVibrate() {
    return preferences.getBoolean(context.getString(R.string.pref_key_notification_vibrate), false);
  }

  public boolean isPremium() {
    return preferences.getBoolean("com.evnelio.epc.premium", false);
  }

  public boolean isRefreshAfterPost() {
    return preferences.getBoolean(context.getString(R.string.pref_key_refresh_after_post), false);
  }

  /**
   * For non-premium users, a count below the limit is incremented and the method returns false; at
   * or above the limit it resets through resetPromotionCount and returns true. Premium users never
   * change the counter and always get false. With a fresh counter and the initial limit of 6,
   * calls one to six return false and the seventh returns true.
   */
  public boolean checkPromotion() {
    if (!isPremium()) {
      int startupCount = preferences.getInt("pref_startup_count", 0);
      int max = preferences.getInt("pref_max_startup_count", 6);
      AppLog.log("Promotion count: " + startupCount + "/" + max);
      if (startupCount >= preferences.getInt("pref_max_startup_count", max)) {
        resetPromotionCount();
        return true;
      } else {
        preferences.edit().putInt("pref_startup_count", startupCount + 1).commit();
      }
    }
    return false;
  }

  /**
   * Zeroes the counter and doubles the limit modulo 80, so the gap between promotions grows and
   * then wraps: from 6 the limit becomes 12, 24, 48, 16, 32, 64, then 48 again and repeats.
   */
  public void resetPromotionCount() {
    int max = preferences.getInt("pref_max_startup_count", 6);
    max = (max * 2) % 80;
    preferences.edit().putInt("pref_startup_count", 0).commit();
    preferences.edit().putInt("pref_max_startup_count", max).commit();
  }

}

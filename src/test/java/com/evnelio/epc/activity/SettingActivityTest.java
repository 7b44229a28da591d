/*
 * Tests SettingActivity's preference summaries, how it rejects a non-numeric number, and its
 * restart when the theme changes. All changes are written straight to the default
 * SharedPreferences, and the screen reacts to them as if the user had edited them.
 */
package com.evnelio.epc.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evnelio.epc.ForumTestSupport;
import com.evnelio.epc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest extends ForumTestSupport {

    @SuppressWarnings("deprecation")
    @Test
    public void summariesInvalidNumberResetAndThemeRestart() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // These are the default values each summary shows on a fresh install.
        assertEquals("16", summary(activity, R.string.pref_key_font_size));
        assertEquals("淺色", summary(activity, R.string.pref_key_theme));
        assertEquals("30 分鐘", summary(activity, R.string.pref_key_check_notice_period_minute));
        assertEquals("由 EPC 討論區程式發送", summary(activity, R.string.pref_key_signature));
        // without premium the notice check is off and cannot be turned on
        assertFalse(activity.findPreference(activity.getString(R.string.pref_key_check_notice_enable)).isEnabled());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // commit writes synchronously, so the screen's reaction is finished by the next assert.
        // The value "7x" is refused with a toast, the stored value falls back to "7", and the
        // summary follows it.
        prefs.edit().putString(activity.getString(R.string.pref_key_history_day), "7x").commit();
        assertEquals("Invalid number", ShadowToast.getTextOfLatestToast());
        assertEquals("7", prefs.getString(activity.getString(R.string.pref_key_history_day), null));
        assertEquals("7", summary(activity, R.string.pref_key_history_day));

        // A theme change finishes the screen and restarts the launcher with
        // FLAG_ACTIVITY_CLEAR_TASK, so every open screen is rebuilt with the new theme.
        prefs.edit().putString(activity.getString(R.string.pref_key_theme), "dark").commit();
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @SuppressWarnings("deprecation")
    private static String summary(SettingActivity activity, int key) {
        return String.valueOf(activity.findPreference(activity.getString(key)).getSummary());
    }
}

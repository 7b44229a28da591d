package com.evnelio.epc.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.epc.R;
import com.evnelio.epc.job.CheckForumNoticeJob;

import app.core.AppPreferences;

import app.ui.ToastUtils;

@SuppressWarnings("deprecation")
public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Toolbar toolbar;
    AppPreferences settings;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the screen is inflated with it.
        setTheme(AppPreferences.getInstance(this).getThemeResId());

        super.onCreate(savedInstanceState);

        settings = AppPreferences.getInstance(this);

        // Both files go into one preference screen. Every key passed to bindSummary below must
        // exist in them, because bindSummary does not handle a null preference.
        addPreferencesFromResource(R.xml.preference);
        addPreferencesFromResource(R.xml.pref_notifications);

        bindSummary(findPreference(getString(R.string.pref_key_font_size)));
        bindSummary(findPreference(getString(R.string.pref_key_cache_size)));
        bindSummary(findPreference(getString(R.string.pref_key_signature)));
        bindSummary(findPreference(getString(R.string.pref_key_history_day)));
        bindSummary(findPreference(getString(R.string.pref_key_theme)));
        bindSummary(findPreference(getString(R.string.pref_key_timeout)));
        bindSummary(findPreference(getString(R.string.pref_key_startup_view)));
        bindSummary(findPreference(getString(R.string.pref_key_check_notice_period_minute)));

        // Runs after the summaries are bound; the listener is not yet registered, since
        // registration waits for onResume.
        disableNoticePreferences();

        toolbar.setTitle(getTitle());
    }

    /**
     * A key with no preference on the screen is silently skipped.
     */
    private void setPreferenceEnabled(int keyResId, boolean isEnabled) {
        Preference p = findPreference(getString(keyResId));
        if (p != null) {
            p.setEnabled(isEnabled);
        }
    }

    private void disableNoticePreferences() {
        boolean isPremium = settings.isPremium();
        // For non-premium users both options are disabled and unchecked. Each key must name a
        // CheckBoxPreference on the screen, or the cast and the call on its result fail.
        if (!isPremium) {
            int[] resIds = new int[]{
                    R.string.pref_key_image_click_download,
                    R.string.pref_key_check_notice_enable

            };
            for (int r : resIds) {
                // isPremium is always false in this branch, so this disables the option.
                setPreferenceEnabled(r, isPremium);
                ((CheckBoxPreference) findPreference(getString(r))).setChecked(false);
            }

        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The framework's view wins whenever it creates one.
        View view = super.onCreateView(name, context, attrs);
        if (view != null) {
            return view;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            switch (name) {
                case "CheckedTextView":
                    return new AppCompatCheckedTextView(this, attrs);
                case "RadioButton":
                    return new AppCompatRadioButton(this, attrs);
                case "CheckBox":
                    return new AppCompatCheckBox(this, attrs);
                case "EditText":
                    return new AppCompatEditText(this, attrs);
                case "Spinner":
                    return new AppCompatSpinner(this, attrs);
                default:
                    return null;
            }
        } else {
            // use standard view
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Returns to an existing MyActivity: CLEAR_TOP closes the activities above it, and
            // SINGLE_TOP reuses that instance instead of creating a new one.
            Intent intent = new Intent(this, MyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so changes are handled only while the
        // screen is in front.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

        // Fullscreen is applied on every resume, so a change to it takes effect when the screen
        // returns.
        if (AppPreferences.getInstance(this).isFullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // Resets the preference to its default when the stored text does not match the parsed number.
    private void validateNumberPreference(String key, String defaultValue, int value, SharedPreferences sharedPreferences) {
        // If the getter returned 16 while the stored text is "016", the two strings differ and the
        // default is written back. Stored text "16" passes unchanged.
        String valueText = String.valueOf(value);
        if (!valueText.equals(sharedPreferences.getString(key, defaultValue))) {
            // commit writes at once and notifies the registered listener, so this method runs
            // again for the same key with the default now stored.
            sharedPreferences.edit().putString(key, defaultValue).commit();

            ToastUtils.show(this, "Invalid number");

            // Writing through SharedPreferences does not call the preference's change listener, so
            // the summary is refreshed here by hand.
            summaryUpdater.onPreferenceChange(findPreference(key), defaultValue);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        if (key.equals(getString(R.string.pref_key_theme))) {
            // The settings screen finishes, and the app's launch intent restarts it with
            // CLEAR_TASK, so every activity is recreated under the new theme.
            finish();
            Intent restartIntent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            restartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(restartIntent);
        } else {
            boolean isCheckPreferenceChange = false;
            String defaultValue = "";
            int value = 0;
            // Only these four numeric keys are validated. Each pairs its resource default with the
            // value AppPreferences parses from the stored text.
            if (key.equals(getString(R.string.pref_key_font_size))) {
                isCheckPreferenceChange = true;
                defaultValue = getString(R.string.pref_default_font_size);
                value = settings.getFontSize();
            } else if (key.equals(getString(R.string.pref_key_history_day))) {
                isCheckPreferenceChange = true;
                defaultValue = getString(R.string.pref_default_history_day);
                value = settings.getHistoryDay();
            } else if (key.equals(getString(R.string.pref_key_cache_size))) {
                isCheckPreferenceChange = true;
                defaultValue = getString(R.string.pref_default_cache_size);
                value = settings.getCacheSize();
            } else if (key.equals(getString(R.string.pref_key_timeout))) {
                isCheckPreferenceChange = true;
                defaultValue = getString(R.string.pref_default_timeout);
                value = settings.getTimeout();
            } else if (key.equals(getString(R.string.pref_key_check_notice_enable)) || key.equals(getString(R.string.pref_key_check_notice_period_minute))) {
                CheckForumNoticeJob.updateSchedule(this);
            }

            if (isCheckPreferenceChange) {
                validateNumberPreference(key, defaultValue, value, sharedPreferences);
            }
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        // A throwaway LinearLayout parent lets the root's layout params resolve; passing false
        // means it is never attached to that parent.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(
                R.layout.activity_setting, new LinearLayout(this), false);

        toolbar = contentView.findViewById(R.id.toolbar);
        // The toolbar's navigation icon simply finishes the screen, which is separate from the
        // home handling in onOptionsItemSelected.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ViewGroup contentWrapper = contentView.findViewById(R.id.content_wrapper);
        // The requested layout is inflated into content_wrapper and attached, so the preference
        // list sits below the toolbar.
        LayoutInflater.from(this).inflate(layoutResId, contentWrapper, true);

        getWindow().setContentView(contentView);
    }

    /**
     * A preference value change listener that updates the preference's summary
     * to reflect its new value.
     */
    private static Preference.OnPreferenceChangeListener summaryUpdater = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            // bindSummary always passes the stored text, and the change path passes the new value.
            // Either way the summary defaults to that text.
            String stringValue = value.toString();
            CharSequence summary = stringValue;

            if (preference instanceof ListPreference) {

                ListPreference listPreference = (ListPreference) preference;
                // A ListPreference shows the label of the entry whose value matches. For example,
                // if "2" is at index 1, entries[1] becomes the summary; a value not in the list
                // clears the summary.
                int prefIndex = listPreference.findIndexOfValue(stringValue);
                if (prefIndex >= 0) {
                    summary = listPreference.getEntries()[prefIndex];
                } else {
                    summary = null;
                }
            }
            preference.setSummary(summary);
            // Returning true accepts the change, so the new value is saved.
            return true;
        }
    };

    /**
     * Binds a preference's summary to its value. More specifically, when the
     * preference's value is changed, its summary (line of text below the
     * preference title) is updated to reflect the value. The summary is also
     * immediately updated upon calling this method. The exact display format is
     * dependent on the type of preference.
     *
     * @see #summaryUpdater
     */
    private static void bindSummary(Preference preference) {
        // Set the listener to watch for value changes.
        preference.setOnPreferenceChangeListener(summaryUpdater);

        // Trigger the listener immediately with the preference's
        // current value.
        summaryUpdater.onPreferenceChange(preference,
                PreferenceManager
                        .getDefaultSharedPreferences(preference.getContext())
                        .getString(preference.getKey(), ""));
    }
}

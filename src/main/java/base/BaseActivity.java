/*
 * Every screen extends this base. onCreate reads AppPreferences before the window exists.
 * setupToolbar must run after the subclass sets its content view; until then the hide, show and
 * offset methods only record visibility. The isLoading flag ties setToolbarEnabled to
 * onPrepareOptionsMenu through a menu rebuild.
 */
package base;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.evnelio.epc.R;

import animation.ViewAnimator;
import app.core.AppPreferences;
import app.forum3.CommonUtils;
import widget.HeaderHelper;

/**
 * Applies the chosen theme and full-screen setting, and implements the toolbar part of
 * ToolbarListener that subclasses share: the layout's R.id.toolbar becomes the action bar, slides
 * out and back by translation, and a busy flag shows the refresh item as a progress view.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * True while a load or a submit runs. Set through setToolbarEnabled; subclasses read it when
     * they build their menu.
     */
    protected boolean isLoading;

    private Toolbar toolbar;

    /**
     * Starts true, and hideToolbar, showToolbar and setToolbarOffset keep it in step even while
     * the toolbar is null.
     */
    private boolean toolbarVisible = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppPreferences preferences = AppPreferences.getInstance(this);
        // The theme must be set before super.onCreate builds the window decor.
        setTheme(preferences.getThemeResId());
        if (preferences.isFullscreen()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Makes the content view's R.id.toolbar the action bar, with the up button shown. Call it
     * after setContentView.
     */
    protected void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        // The title text is forced to white whatever the theme's colours.
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar was just given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean isToolbarVisible() {
        return toolbarVisible;
    }

    /**
     * Slides the toolbar up by the action bar height.
     */
    public void hideToolbar() {
        toolbarVisible = false;
        // Before setupToolbar the field is null, so only the flag changes.
        if (toolbar != null) {
            ViewAnimator.animate(toolbar, "translationY", -CommonUtils.getActionBarHeight(this)).start();
        }
    }

    /**
     * Slides the toolbar back to its place.
     */
    public void showToolbar() {
        toolbarVisible = true;
        if (toolbar != null) {
            ViewAnimator.animate(toolbar, "translationY", 0.0F).start();
        }
    }

    /**
     * Moves the toolbar up by offset pixels while a list scrolls. An offset of the full action bar
     * height leaves it hidden.
     */
    public void setToolbarOffset(int offset) {
        // With an action bar height of 168 px, an offset of 100 still counts as visible and an
        // offset of 168 marks it hidden.
        toolbarVisible = offset < CommonUtils.getActionBarHeight(this);
        if (toolbar != null) {
            HeaderHelper.setOffset(toolbar, -offset);
        }
    }

    /**
     * Sets the busy flag and rebuilds the menu, so the refresh item shows progress while true.
     */
    public void setToolbarEnabled(boolean enabled) {
        isLoading = enabled;
        // Invalidation makes the framework call onPrepareOptionsMenu again, and that call reads
        // the flag just set.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Prepared after the fragments' items are added, so their refresh item is found too.
        MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            if (isLoading) {
                // The progress layout takes the item's place in the bar, and clearing the action
                // view brings the plain item back.
                refreshItem.setActionView(R.layout.base_menu_progress);
            } else {
                refreshItem.setActionView(null);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
}

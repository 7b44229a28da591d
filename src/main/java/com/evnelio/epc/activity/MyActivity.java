/*
 * Builds the main screen around a navigation drawer whose items come from
 * CommonUtils.buildMenuItems and are rebuilt on each resume. A disclaimer gate decides whether
 * setupContent runs at once or only after the user agrees. setupContent then picks the startup
 * list screen, may show the changelog, and may open the purchase screen. Clicks go through
 * selectItem, which maps each item id either to a fragment placed in content_frame or to another
 * screen or dialog. While resumed, a receiver toasts attention results.
 */
package com.evnelio.epc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.evnelio.epc.App;
import com.evnelio.epc.R;
import com.evnelio.epc.purchase.view.PurchaseActivity;

import app.core.AppPreferences;
import app.core.ToolbarListener;
import app.forum.AttentionThreadFragment;
import app.forum.ForumFragment;
import app.forum.ForumHistoryFragment;
import app.forum.PrivateMessageListFragment;
import app.forum.ThreadListFragment;
import app.forum.UserThreadsFragment;
import app.forum3.CommonUtils;
import app.model.DrawerMenuItem;
import app.model.SearchCriteria;
import app.ui.AttentionResultReceiver;
import app.util.AppLog;

import base.BaseActivity;

/**
 * The launcher: a drawer of CommonUtils.buildMenuItems whose list screens open in content_frame
 * and whose other items start their own screens.
 */
public class MyActivity extends BaseActivity implements ToolbarListener {

    private DrawerLayout drawerLayout;

    private ListView drawerList;

    /**
     * Links the drawer to the toolbar's home button. It needs syncState after restore and gets the
     * first pick of menu items.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Shows the result of a removal started from AttentionThreadFragment.
     */
    private final AttentionResultReceiver attentionReceiver = new AttentionResultReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupToolbar();

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle is also a drawer listener, which keeps its indicator in step as the drawer
        // slides.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        drawerList = findViewById(R.id.lv_drawer);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The drawer closes before the choice is handled, for fragment and activity items
                // alike.
                drawerLayout.closeDrawer(GravityCompat.START);
                // Items are dispatched by id, not position, so their order in the drawer does not
                // matter.
                selectItem(((DrawerMenuItem) parent.getItemAtPosition(position)).getId());
            }
        });

        // Nothing is shown behind the disclaimer until it is accepted; declining leaves the app.
        if (!AppPreferences.getInstance(this).isDisclaimerAccepted()) {
            // The dialog is not cancelable, so back or an outside tap cannot dismiss it, and only
            // its two buttons close it.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.disclaimer_title)
                    .setMessage(Html.fromHtml(getString(R.string.disclaimer_content)))
                    .setCancelable(false)
                    .setPositiveButton(R.string.disclaimer_agree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is stored before the content is built, so the dialog is not
                            // shown on the next start.
                            AppPreferences.getInstance(MyActivity.this).setDisclaimerAccepted(true);
                            setupContent();
                        }
                    })
                    .setNegativeButton(R.string.disclaimer_disagree, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
        } else {
            setupContent();
        }
    }

    /**
     * Runs once per start: a restored activity already has its content fragment.
     */
    private void setupContent() {
        // Returning here keeps the screen the user was on rather than the startup one.
        if (getSupportFragmentManager().findFragmentById(R.id.content_frame) != null) {
            return;
        }
        AppPreferences settings = AppPreferences.getInstance(this);

        // The startup view is a drawer item id; one the drawer does not hold, or one that is not a
        // list screen, opens the forum list.
        Fragment startupFragment = null;
        // The loop does not stop at a match, so with duplicate ids the last one wins.
        for (DrawerMenuItem item : CommonUtils.buildMenuItems(this)) {
            if (item.getId() == settings.getStartupView()) {
                // Example, when the drawer holds the item: a startup view of 3 opens the history
                // list, while 4 (search) gives null and falls back to the forum list.
                startupFragment = newContentFragment(item.getId());
            }
        }
        showFragment(startupFragment != null ? startupFragment : ForumFragment.newInstance(false));

        // PreferenceMigrator sets the flag when an upgrade brought a new version.
        if (settings.isUpdateLogShown()) {
            // The flag is cleared before the dialog shows, so the changelog appears once per
            // upgrade.
            settings.setUpdateLogShown(false);
            CommonUtils.buildChangelogDialog(this).show();
        }

        // checkPromotion is asked after the content is set, so the purchase screen opens on top of
        // the list.
        if (settings.checkPromotion()) {
            startActivity(new Intent(this, PurchaseActivity.class));
        }
    }

    private void showFragment(Fragment fragment) {
        // Each new content screen starts with the toolbar slid back into place.
        showToolbar();
        // replace drops the previous fragment, and nothing is added to the back stack, so back
        // leaves the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }

    /**
     * The list screen of a drawer item id (the ids CommonUtils.buildMenuItems gives), or null for
     * the items that start a screen of their own.
     */
    private Fragment newContentFragment(int itemId) {
        // Ids 4 and 8 to 12 have no fragment and fall to null, and selectItem handles them.
        switch (itemId) {
            case 0:
                return ForumFragment.newInstance(false);
            case 1:
                return ThreadListFragment.newInstance(new SearchCriteria());
            case 2:
                return ForumFragment.newInstance(true);
            case 3:
                return ForumHistoryFragment.newInstance();
            case 5:
                return PrivateMessageListFragment.newInstance();
            case 6:
                return UserThreadsFragment.newInstance();
            case 7:
                return AttentionThreadFragment.newInstance();
            default:
                return null;
        }
    }

    private void selectItem(int itemId) {
        Fragment fragment = newContentFragment(itemId);
        if (fragment != null) {
            showFragment(fragment);
            return;
        }
        // An id with neither a fragment nor a case here does nothing.
        switch (itemId) {
            case 4:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case 8:
                // A signed-in user sees their own profile, built from the stored username and id,
                // while a guest is sent to log in.
                if (CommonUtils.isLoggedIn()) {
                    Intent intent = new Intent(this, AuthorDetailActivity.class);
                    intent.putExtra("author", App.getEpcData().getUsername());
                    intent.putExtra("author_uid", App.getEpcData().getUserId());
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case 9:
                startActivity(new Intent(this, PurchaseActivity.class));
                break;
            case 10:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case 11:
                AppLog.rateApp(this);
                break;
            case 12:
                CommonUtils.buildChangelogDialog(this).show();
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after the activity restores the drawer's open state.
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every return, so a login, logout or purchase changes the items.
        drawerList.setAdapter(new ArrayAdapter<DrawerMenuItem>(this, R.layout.drawer_list_item,
                CommonUtils.buildMenuItems(this)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                DrawerMenuItem item = getItem(position);
                view.setText(item.getTitle());
                // The icon resource id goes in the left slot, and the zeros leave the other sides
                // empty.
                view.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), 0, 0, 0);
                return view;
            }
        });
        // Registered only while resumed, matched by the unregister in onPause.
        attentionReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        attentionReceiver.unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only with the drawer closed does the activity
        // handle it.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home button to open or close the drawer before any other
        // handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads reported by content fragments need no reaction here, and the title is left unchanged.
     */
    @Override
    public void onDataLoaded(Object data) {
    }
}

/*
 * Shows forum notices as pages in a ViewPager with a title indicator, behind a one-time
 * disclaimer. onCreate binds the views, loads AppPreferences and calls setupContent. That method
 * either shows a disclaimer dialog or builds the pager. Agreeing stores acceptance and calls
 * setupContent again; disagreeing flushes the event log, shows a toast and finishes. The indicator
 * moves with the toolbar when it is hidden, shown or offset.
 */
package com.evnelio.epc.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.app.NavUtils;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnelio.epc.R;
import com.viewpagerindicator.TitlePageIndicator;

import app.forum3.EventLogger;
import app.forum3.CommonUtils;
import app.model.Forum;
import app.core.AppPreferences;
import app.core.ToolbarListener;

import extras.ExtraKeys;

import app.ui.ToastUtils;

import animation.ViewAnimator;

import widget.HeaderHelper;

import adapter.ThreadPagerAdapter;

import base.BaseActivity;

/**
 * Activity showing forum notices in pages.
 */
public class ForumNoticeActivity extends BaseActivity implements ToolbarListener {

    /**
     * Filled by ForumNoticeActivity_ViewBinding when ButterKnife.bind runs in onCreate; null
     * before that and after unbind.
     */
    @BindView(R.id.tpi_header)
    TitlePageIndicator indicator;
    @BindView(R.id.vp_pages)
    ViewPager pager;
    /**
     * Assigned in onCreate before setupContent, which reads it.
     */
    private AppPreferences settings;

    /**
     * Called from the agree button after acceptance is written, so setupContent checks the flag
     * again.
     */
    static void onDisclaimerAgreed(final ForumNoticeActivity activity) {
        activity.setupContent();
    }

    /**
     * Sets only the "mode" extra; the two public factories pass "pm_notice" or "post_notice".
     */
    private static Intent createIntent(final String mode, final Context caller) {
        final Intent intent = new Intent(caller, ForumNoticeActivity.class);
        intent.putExtra("mode", mode);

        return intent;
    }

    /**
     * Creates an intent to view private message notices
     */
    public static Intent createPmNoticeIntent(final Context caller) {
        return createIntent("pm_notice", caller);
    }

    /**
     * Creates an intent to view post notices
     */
    public static Intent createPostNoticeIntent(final Context caller) {
        return createIntent("post_notice", caller);
    }

    private void setupContent() {
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so the
        // user must pick a button.
        if (!settings.isDisclaimerNoticeAccepted()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.disclaimer_title)
                    .setMessage(Html.fromHtml(getString(R.string.disclaimer_notice_content)))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.disclaimer_notice_agree),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // Writes through a fresh getInstance call rather than the
                                    // settings field, then re-enters setupContent.
                                    AppPreferences.getInstance(ForumNoticeActivity.this).setDisclaimerNoticeAccepted(true);
                                    onDisclaimerAgreed(ForumNoticeActivity.this);
                                }
                            }
                    )
                    .setNegativeButton(getString(R.string.disclaimer_notice_disagree),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(final DialogInterface dialog, final int which) {
                                    // Nothing is stored on this path, so the acceptance flag is
                                    // left unchanged for the next launch.
                                    EventLogger.logFlush();
                                    ToastUtils.show(ForumNoticeActivity.this, R.string.disclaimer_notice_disagree_toast);
                                    ForumNoticeActivity.this.finish();
                                }
                            }
                    )
                    .show();
        } else {
            final Intent incomingIntent = getIntent();
            final String mode = incomingIntent.getStringExtra("mode");


            final ThreadPagerAdapter adapter =
                    new ThreadPagerAdapter(getSupportFragmentManager(), this);

            pager.setAdapter(adapter);

            // Attached only after the pager has its adapter, with page 0 selected first.
            indicator.setViewPager(pager, 0);

            indicator.setSelectedBold(true);
        }

    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hides toolbar animatedly
     */
    @Override
    public void hideToolbar() {
        super.hideToolbar();
        // Slides the indicator up by the action bar height, for example to -56 when that height is
        // 56 pixels, so it leaves the screen with the toolbar.
        ViewAnimator.animate(indicator, "translationY", -CommonUtils.getActionBarHeight(this)).start();
    }


    /**
     * Displays toolbar animatedly
     */
    @Override
    public void showToolbar() {
        super.showToolbar();
        // Zero puts the indicator back in its laid-out position.
        ViewAnimator.animate(indicator, "translationY", 0.0F).start();
    }

    /**
     * Moves the page indicator along with the toolbar offset.
     *
     * @param offset current toolbar offset
     */
    @Override
    public void setToolbarOffset(final int offset) {
        super.setToolbarOffset(offset);
        // Skips the move while the indicator is not bound.
        if (indicator != null) {
            // Passes the offset negated, so 24 becomes -24.
            HeaderHelper.setOffset(indicator, -offset);
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_view);

        setupToolbar();
        ButterKnife.bind(this);

        // Must be set before setupContent, which reads it at once.
        settings = AppPreferences.getInstance(this);
        setupContent();
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.forum_notice, menu);

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:

                // If the intent has a string extra keyed by the ExtraKeys class name, Up closes
                // this screen and starts the parent activity that NavUtils resolves; otherwise it
                // only finishes.
                if (getIntent().getStringExtra(ExtraKeys.class.getName()) != null) {
                    final Intent upIntent = NavUtils.getParentActivityIntent(this);
                    finish();
                    startActivity(upIntent);
                } else {
                    finish();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onDataLoaded(final Object data) {
        // Expects a Forum; any other type throws ClassCastException.
        setThreadTitle((Forum) data);
    }

    /**
     * Shows the title of the given forum as the activity title.
     *
     * @param forum
     */
    public void setThreadTitle(final Forum forum) {
        // Precondition: forum must not be null.
        this.setTitle(forum.getName());
    }
}

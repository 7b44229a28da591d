/*
 * Hosts a thread's pages in a ViewPager, each page a PostFragment built for a 1-based page number.
 * The start page comes from the intent's thread combined with the state stored in ThreadDao. Every
 * page change and every pause writes the thread back through savePage. Fragments report loads
 * through onDataLoaded, which may grow the page count. Toolbar movements are mirrored on the page
 * indicator and on the attached pages.
 */
package com.evnelio.epc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evnelio.epc.R;
import com.evnelio.epc.job.AttentionJob;
import com.viewpagerindicator.TitlePageIndicator;

import animation.ViewAnimator;
import app.core.ToolbarListener;
import app.data.AppDatabase;
import app.data.ThreadDao;
import app.forum.PostFragment;
import app.forum3.CommonUtils;
import app.model.ThreadInfo;
import app.ui.AttentionResultReceiver;
import base.BaseActivity;
import widget.HeaderHelper;

/**
 * The pages of the thread passed as "forum_thread_parcelable", one PostFragment each. It opens on
 * the page a link names, else on the page remembered in ThreadDao, and remembers each page shown.
 */
public class ForumPostActivity extends BaseActivity implements ToolbarListener {

    private TitlePageIndicator indicator;

    private PostPagerAdapter adapter;

    /**
     * The one ThreadInfo held here and by the adapter, and its page field tracks the page in view.
     */
    private ThreadInfo thread;

    private ThreadDao threadDao;

    /**
     * Shows the result of the add-attention menu action.
     */
    private final AttentionResultReceiver attentionReceiver = new AttentionResultReceiver();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thread_view);

        setupToolbar();

        indicator = findViewById(R.id.tpi_header);
        ViewPager pager = findViewById(R.id.vp_pages);

        thread = getIntent().getParcelableExtra("forum_thread_parcelable");
        // Without the extra there is nothing to show, so the screen closes before the DAO or
        // adapter is made.
        if (thread == null) {
            finish();
            return;
        }
        // A post link goes through RedirectActivity, which finds the page that holds the post.
        if (thread.getThreadType() == ThreadInfo.ThreadType.REDIRECT) {
            // The incoming extras are passed on unchanged.
            startActivity(new Intent(this, RedirectActivity.class).putExtras(getIntent()));
            finish();
            return;
        }
        setTitle(thread.getTitle());

        // savePage stores a new thread or moves a known one forward; loadThreadState then gives
        // the furthest page and floor stored. A link names its page (a list leaves it 0), and that
        // page wins over the remembered one.
        int linkedPage = thread.getPage();
        threadDao = AppDatabase.getInstance(this).getThreadDao();
        threadDao.savePage(thread);
        threadDao.loadThreadState(thread);
        // Examples: an intent naming page 3 opens page 3 even if page 7 was stored. From a list
        // (page 0) with page 7 stored, it opens page 7. With no page stored, it falls to 1.
        int page = Math.max(linkedPage > 0 ? linkedPage : thread.getPage(), 1);
        thread.setPage(page);

        // The count is at least the start page, so a named page beyond the known page count still
        // has a slot to land on, and onDataLoaded raises the count later.
        adapter = new PostPagerAdapter(getSupportFragmentManager(), thread,
                Math.max(thread.getPageCount(), page), getString(R.string.thread_page_num_title));
        pager.setAdapter(adapter);
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based and pages 1-based, so position 2 saves page 3.
                thread.setPage(position + 1);
                threadDao.savePage(thread);
            }
        });
        // The 0-based start index is page - 1, so page 5 opens at index 4.
        indicator.setViewPager(pager, page - 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so results broadcast while this screen is paused are not
        // toasted by it.
        attentionReceiver.register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        attentionReceiver.unregister(this);
        // Keeps the furthest floor the pages tracked while scrolling.
        if (thread != null) {
            threadDao.savePage(thread);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.forum_post, menu);
        // The item shows only while CommonUtils.isLoggedIn holds at menu creation.
        menu.findItem(R.id.menu_add_attention).setVisible(CommonUtils.isLoggedIn());
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.menu_add_attention:
                // The request runs as a scheduled job, and its result comes back through
                // attentionReceiver.
                AttentionJob.Companion.scheduleAttention(this, thread.getTid(), true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each PostFragment passes its thread after a load, with the title and page count fetched.
     */
    @Override
    public void onDataLoaded(Object data) {
        ThreadInfo loaded = (ThreadInfo) data;
        thread.setTitle(loaded.getTitle());
        setTitle(loaded.getTitle());
        // The count only grows: a fetched count of 12 over 10 pages adds two, and a smaller count
        // is ignored.
        if (loaded.getPageCount() > adapter.getCount()) {
            adapter.setCount(loaded.getPageCount());
            // The indicator is refreshed separately from the adapter's own notification.
            indicator.notifyDataSetChanged();
        }
    }

    @Override
    public void hideToolbar() {
        super.hideToolbar();
        // The indicator moves by the same action bar height, so it travels with the toolbar.
        ViewAnimator.animate(indicator, "translationY", -CommonUtils.getActionBarHeight(this)).start();
        alignPages(false);
    }

    @Override
    public void showToolbar() {
        super.showToolbar();
        ViewAnimator.animate(indicator, "translationY", 0.0F).start();
        alignPages(true);
    }

    @Override
    public void setToolbarOffset(int offset) {
        super.setToolbarOffset(offset);
        // Guards calls made before onCreate has found the indicator.
        if (indicator != null) {
            HeaderHelper.setOffset(indicator, -offset);
        }
    }

    /**
     * The pages not shown follow the toolbar, so their first post is not left under it when they
     * are swiped in.
     */
    private void alignPages(boolean toolbarVisible) {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PostFragment) {
                ((PostFragment) fragment).scrollToEdge(toolbarVisible);
            }
        }
    }

    /**
     * Pages are fragments created on demand for each position, and FragmentStatePagerAdapter keeps
     * their saved state when they leave the pager.
     */
    private static class PostPagerAdapter extends FragmentStatePagerAdapter {

        private final ThreadInfo thread;

        private final String titleFormat;

        private int count;

        PostPagerAdapter(FragmentManager fm, ThreadInfo thread, int count, String titleFormat) {
            super(fm);
            this.thread = thread;
            this.count = count;
            this.titleFormat = titleFormat;
        }

        void setCount(int count) {
            this.count = count;
            // notifyDataSetChanged lets the pager pick up the new count.
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            return PostFragment.newInstance(thread, position + 1);
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // titleFormat is a format string with one integer, filled with the 1-based page
            // number.
            return String.format(titleFormat, position + 1);
        }
    }
}

/*
 * Gives the reading-screen tests shared steps: start the launcher, open the CPU forum from it,
 * open a thread's post screen, tap list rows and drawer items, and read back the text each row
 * binds. Every opener builds its activity with Robolectric and then blocks in waitFor until the
 * list it expects has rows, so a test can assert as soon as the opener returns. content, rowCount
 * and rows are the readers the openers are built on. tapRow returns the intent a tap starts rather
 * than launching it, so a test hands that intent to the next Robolectric.buildActivity.
 */
package com.evnelio.epc;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evnelio.epc.activity.ForumPostActivity;
import com.evnelio.epc.activity.ForumThreadActivity;
import com.evnelio.epc.activity.MyActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.forum.BaseListFragment;
import app.forum.PostFragment;
import app.forum.ThreadListFragment;
import app.model.DrawerMenuItem;
import app.model.Post;
import app.model.ThreadInfo;

import static org.robolectric.Shadows.shadowOf;

/** What the reading screens' tests share: the launcher, its drawer, a thread's screen and the rows a list shows. */
public abstract class Screens extends ForumTestSupport {

    /** The jobs the lists start (smilies, forum list) run on a test WorkManager. */
    @Before
    public void testWorkManager() {
        // A SynchronousExecutor runs each enqueued job on the calling thread, so a job a list
        // enqueues has finished by the time the enqueue call returns.
        WorkManagerTestInitHelper.initializeTestWorkManager(app(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    /** Lets background loads that may still come finish. */
    protected static void settle() throws InterruptedException {
        // Twenty rounds of a 25 ms sleep followed by a main-looper drain give about half a second.
        // The sleep lets work on other threads post its result, and the idle runs whatever was
        // posted. Work that takes longer than this is not waited for.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    /** The launcher, once its content list has loaded. */
    protected static MyActivity launch() throws InterruptedException {
        // setup() takes the activity through create, start and resume, so its list fragment
        // exists; the rows arrive only after the load, hence the wait for at least one.
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        waitFor(() -> rowCount(content(activity)) > 0);
        return activity;
    }

    /** Taps 中央處理器 in the launcher's list and waits for both pages of its threads. */
    protected static ForumThreadActivity openCpuForum(MyActivity launcher) throws InterruptedException {
        // Position 0 is the first forum row after the header, and the intent tapRow captures
        // becomes the new activity's launch intent.
        ForumThreadActivity activity = Robolectric.buildActivity(ForumThreadActivity.class,
                tapRow(content(launcher), 0)).setup().get();
        // Waiting for the exact total rather than for any rows holds the return until the second
        // page has been appended too.
        waitFor(() -> rowCount(content(activity)) == 7);
        return activity;
    }

    protected static BaseListFragment<?> content(FragmentActivity activity) {
        // A screen puts its list either in content_frame or in list_frag, and content_frame is
        // tried first. When neither container holds a fragment the result is null; when the
        // fragment found is not a BaseListFragment, the cast throws.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        return (BaseListFragment<?>) (fragment != null ? fragment : activity.getSupportFragmentManager().findFragmentById(R.id.list_frag));
    }

    protected static int rowCount(BaseListFragment<?> list) {
        // Yields 0 both for a missing fragment and for one whose view is not yet created, so
        // waitFor conditions can poll it before the screen is ready.
        return list == null || list.getListView() == null ? 0 : list.getListView().getAdapter().getCount();
    }

    /** The text of view textId in each row, as the list's adapter binds it. */
    protected static List<String> rows(BaseListFragment<?> list, int textId) {
        List<String> texts = new ArrayList<>();
        Adapter adapter = list.getListView().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built fresh with a null convertView, so the text is what the adapter
            // binds. This covers every row, including those scrolled out of view, and the wrapped
            // ListView serves as the parent.
            View row = adapter.getView(i, null, list.getListView().getWrappedList());
            texts.add(((TextView) row.findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The subjects the thread list in this container shows, once it has loaded. */
    protected static List<String> shownSubjects(FragmentActivity activity, int containerId) throws InterruptedException {
        FragmentManager fragments = activity.getSupportFragmentManager();
        // The container may hold another fragment or an empty list at first, so both the type and
        // a non-empty list are polled. The fragment is looked up again on each poll in case it is
        // replaced while waiting.
        waitFor(() -> fragments.findFragmentById(containerId) instanceof ThreadListFragment
                && rowCount((ThreadListFragment) fragments.findFragmentById(containerId)) > 0);
        return rows((ThreadListFragment) fragments.findFragmentById(containerId), R.id.tv_subject);
    }

    /** Taps row position of the list (its toolbar spacer comes first) and returns the screen it starts. */
    protected static Intent tapRow(BaseListFragment<?> list, int position) {
        ListView listView = list.getListView().getWrappedList();
        // performItemClick counts header views in its position, so the header count is added: with
        // one header, position 0 is clicked as 1.
        listView.performItemClick(null, position + listView.getHeaderViewsCount(), 0);
        // Robolectric records started activities instead of launching them; this takes the latest
        // one, or null if the tap started none.
        return shadowOf(list.getActivity()).getNextStartedActivity();
    }

    /** Taps the drawer item so titled, as a user does. */
    protected static void tapDrawerItem(MyActivity activity, String title) {
        ListView drawer = activity.findViewById(R.id.lv_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Matching on the title keeps the test on what the user sees, instead of on a position
            // that shifts as items appear with login or premium state.
            if (((DrawerMenuItem) drawer.getItemAtPosition(i)).getTitle().equals(title)) {
                drawer.performItemClick(null, i, 0);
                // Drains the main looper so that work the click posted has run before the method
                // returns.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
        // An unknown title fails here instead of letting the test go on as if it had tapped
        // something.
        throw new AssertionError("no drawer item " + title);
    }

    /** Opens the thread's screen on its first page and waits for its posts. */
    protected static ForumPostActivity openThread(long tid) throws InterruptedException {
        // The extra holds a ThreadInfo parsed from a thread URL carrying only the tid, the key the
        // screen reads the thread from.
        Intent intent = new Intent(app(), ForumPostActivity.class)
                .putExtra("forum_thread_parcelable", ThreadInfo.fromUrl("viewthread.php?tid=" + tid));
        ForumPostActivity activity = Robolectric.buildActivity(ForumPostActivity.class, intent).setup().get();
        // Waits on page 0 only to hold the return until its posts are loaded; the list it returns
        // is not needed here.
        posts(activity, 0);
        return activity;
    }

    /** The row of the first page that shows this post. */
    protected static View postRow(ForumPostActivity activity, long postId) throws InterruptedException {
        ListView posts = posts(activity, 0);
        // Scans the adapter's items rather than the visible rows and skips anything that is not a
        // Post. The matching row is then built with getView, so it can be inspected even when off
        // screen.
        for (int i = 0; i < posts.getAdapter().getCount(); i++) {
            Object item = posts.getAdapter().getItem(i);
            if (item instanceof Post && ((Post) item).getPostId() == postId) {
                return posts.getAdapter().getView(i, null, posts);
            }
        }
        throw new AssertionError("no post " + postId);
    }

    /** The posts of a page, once it has loaded. */
    protected static ListView posts(ForumPostActivity activity, int position) throws InterruptedException {
        ViewPager pages = activity.findViewById(R.id.vp_pages);
        // instantiateItem returns the fragment the pager already holds for that position or
        // creates it, so the page read is the one the pager shows.
        PostFragment page = (PostFragment) ((FragmentStatePagerAdapter) pages.getAdapter()).instantiateItem(pages, position);
        // A page counts as loaded only once its list exists and its adapter holds more than two
        // rows; a page that never reaches three rows keeps waitFor polling.
        waitFor(() -> page.getListView() != null && page.getListView().getAdapter().getCount() > 2);
        return page.getListView();
    }
}

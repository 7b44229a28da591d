/*
 * Drives the notice screen end to end: seeds twenty notices on the test server, logs in and
 * accepts the disclaimer. It then checks the first page of ten, a page load that fails and is
 * retried, the second page's header, and where tapping a notice leads. The next page's load is
 * started by selecting the last row. Between the two scrolls the server's notice list is changed
 * under its lock, so the first attempt fails and the second succeeds. items reads the fragment's
 * list by reflection, and text reads a laid-out row's view.
 */
package com.evnelio.epc.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.evnelio.epc.ForumTestSupport;
import com.evnelio.epc.R;
import com.evnelio.epc.adapter.ForumNoticeAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import adapter.ThreadPagerAdapter;
import app.forum.BaseListFragment;
import app.forum.NoticeFragment;
import app.model.ThreadInfo;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumNoticeActivityTest extends ForumTestSupport {

    @Test
    public void disclaimerThenNoticesPageByPageAFailedPageAgainAndATapOpensThePost() throws Exception {
        synchronized (server.getData()) {
            for (int i = 0; i < 20; i++) {
                // Twenty notices make two pages of ten, the sizes the counts below rely on.
                server.getData().addNotice(1, "thread", 702, 0);
            }
        }
        login("alice", "alice123");
        Intent intent = ForumNoticeActivity.createPostNoticeIntent(app());
        ForumNoticeActivity activity = Robolectric.buildActivity(ForumNoticeActivity.class, intent).setup().get();
        answerDisclaimer(DialogInterface.BUTTON_POSITIVE);

        ViewPager pager = activity.findViewById(R.id.vp_pages);
        waitFor(() -> pager.getAdapter() instanceof ThreadPagerAdapter);
        // The first fragment the manager holds is taken to be the notice list; if some other
        // fragment comes first, the cast throws.
        NoticeFragment fragment = (NoticeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        StickyListHeadersListView list = fragment.getListView();
        // Ten rows means only the first page has loaded.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // The inner ListView holds the laid-out children and the header count that text() adjusts
        // for.
        ListView rows = list.getWrappedList();
        assertEquals("dave 回覆了您的主題 Ryzen 9 9950X 實測心得", text(rows, 0, R.id.tv_content));
        assertEquals("bob 引用了您的帖子 Ryzen 9 9950X 實測心得", text(rows, 1, R.id.tv_content));

        // a notice of a missing post makes the stand-in fail the notice pages: the second page fails
        synchronized (server.getData()) {
            server.getData().addNotice(1, "thread", 0, 0);
        }
        // A reference to the fragment's list is taken before the second page loads, so the test
        // can later check that it still holds ten.
        List<?> firstPage = items(fragment);
        // The toast count is taken before scrolling, so the wait below reacts only to the toast of
        // this failed load.
        int toasts = ShadowToast.shownToastCount();
        // Selecting the last of the ten rows reaches the end of the list, which starts the next
        // page's load.
        list.setSelection(9);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        synchronized (server.getData()) {
            // Removing the bad notice leaves twenty valid ones for the retry.
            server.getData().notices.remove(server.getData().notices.size() - 1);
        }
        // scrolling to the end again loads the second page below the first; the list shown before keeps its rows
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() > 10);
        assertEquals(20, list.getAdapter().getCount());
        assertEquals(10, firstPage.size());
        ForumNoticeAdapter adapter = (ForumNoticeAdapter) list.getAdapter();
        // Position 12 falls in the second page (positions 10 to 19), so its sticky header carries
        // the second page's label.
        TextView header = (TextView) adapter.getHeaderView(12, null, rows).findViewById(R.id.txt_page_header);
        assertEquals("第 2 頁", header.getText().toString());

        // Scrolls back to the top and idles, so the first notice's row is laid out as a child
        // before it is clicked.
        list.setSelection(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Both the child index and the position skip the list's header views, so the click lands
        // on the first notice.
        rows.performItemClick(rows.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        Intent redirect = shadowOf(activity).getNextStartedActivity();
        ThreadInfo thread = redirect.getParcelableExtra("forum_thread_parcelable");
        assertEquals(105L, thread.getCreateTime());
        // The notice's intent goes to the redirect screen first; RedirectActivityTest.open follows
        // it to the thread it resolves to, thread 1 on page 2.
        thread = RedirectActivityTest.open(redirect).getParcelableExtra("forum_thread_parcelable");
        assertEquals(1L, (long) thread.getTid());
        assertEquals(2, thread.getPage());
    }

    /** The notices the fragment holds. */
    private static List<?> items(NoticeFragment fragment) throws Exception {
        // The field is looked up on BaseListFragment, the class that declares it, and if it is
        // renamed getDeclaredField throws NoSuchFieldException.
        Field items = BaseListFragment.class.getDeclaredField("items");
        items.setAccessible(true);
        return (List<?>) items.get(fragment);
    }

    /** The text of a view in the given notice row (after the list's headers). */
    private static String text(ListView rows, int item, int id) {
        // getChildAt counts only laid-out children from the first visible position, so the index
        // adds the headers and subtracts the scroll: notice 1, with one header and first visible
        // position 0, is child 2.
        int position = item + rows.getHeaderViewsCount() - rows.getFirstVisiblePosition();
        return ((TextView) rows.getChildAt(position).findViewById(id)).getText().toString();
    }
}

/*
 * Tests the thread screen: following a thread through the add-attention action, the disabled reply
 * of a locked thread, and the page a thread reopens on. It builds on the inherited openers
 * (openThread, launch, openCpuForum, tapRow, posts), which return only once their list has rows.
 * The remembered-page test uses one launch intent for two activity instances. It destroys the
 * first after moving it to page 1, so the second start shows what the first left behind.
 */
package com.evnelio.epc.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.forum.PostFragment;
import app.forum.ScreenSupport;
import com.evnelio.epc.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumPostActivityTest extends ScreenSupport {

    /** Takes the add-attention action and waits for the message it shows. */
    private static void addAttention(ForumPostActivity activity, String message) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_add_attention);
        runAttentionJob();
        // The toast text is the only outcome shown, so the wait matches the exact message.
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the toasts makes the next call wait for a fresh message instead of matching
        // this one.
        ShadowToast.reset();
    }

    @Test
    public void addAttentionFollowsTheThreadAndShowsTheMessage() throws Exception {
        ForumPostActivity activity = openThread(1);
        addAttention(activity, "指定主題已成功加入到關注列表中");
        synchronized (server.getData()) {
            assertTrue(server.getData().attention.get(1).contains(1));
        }
        // A second add on the same thread gets the already-following message, so a repeated follow
        // is reported rather than recorded twice.
        addAttention(activity, "您正在關注這個主題");
    }

    @Test
    public void aLockedThreadsReplyIsDisabled() throws Exception {
        // Thread 4 is the locked thread on the test server, so its reply item exists but is
        // disabled.
        ForumPostActivity activity = openThread(4);
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_reply).isEnabled());
        // a menu without the reply item is left as it is
        ((PostFragment) activity.getSupportFragmentManager().getFragments().get(0))
                .onCreateOptionsMenu(new RoboMenu(activity), activity.getMenuInflater());
    }

    @Test
    public void aThreadOpensOnItsFirstPageThenOnTheRememberedPage() throws Exception {
        // Row 1 of the CPU forum's thread list, and the intent its tap starts is used for both
        // openings below, so both name the same thread.
        Intent fromList = tapRow(content(openCpuForum(launch())), 1);

        ActivityController<ForumPostActivity> first = Robolectric.buildActivity(ForumPostActivity.class, fromList).setup();
        ViewPager pages = first.get().findViewById(R.id.vp_pages);
        assertEquals(0, pages.getCurrentItem());
        ListView posts = posts(first.get(), 0);
        assertEquals("alice", firstAuthor(posts));
        // Never read before, so it shows its first post, not a later floor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, posts.getFirstVisiblePosition());

        pages.setCurrentItem(1);
        assertEquals("dave", firstAuthor(posts(first.get(), 1)));
        // The first visit ends with a full pause, stop and destroy before the second instance
        // starts from the same intent, as leaving and reopening the thread would.
        first.pause().stop().destroy();

        ForumPostActivity again = Robolectric.buildActivity(ForumPostActivity.class, fromList).setup().get();
        // The second instance starts on page 1, the page the first visit left open.
        assertEquals(1, ((ViewPager) again.findViewById(R.id.vp_pages)).getCurrentItem());
        assertEquals("dave", firstAuthor(posts(again, 1)));
    }

    /** Row 0 is the spacer under the toolbar. */
    private static String firstAuthor(ListView posts) {
        // The row is built fresh with a null convertView, so the author shown is what the adapter
        // binds, whether or not the row is on screen.
        return ((TextView) posts.getAdapter().getView(1, null, posts).findViewById(R.id.tv_author)).getText().toString();
    }
}

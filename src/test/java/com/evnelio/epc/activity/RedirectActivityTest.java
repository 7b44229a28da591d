/*
 * Tests how RedirectActivity turns forum links into a ForumPostActivity intent. A link is either a
 * findpost link carrying a post id and a thread id, or a viewthread link carrying a thread id and
 * a page. The test checks which page the post screen opens on, and that the lookup does no disk
 * write on the main thread.
 */
package com.evnelio.epc.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;

import androidx.viewpager.widget.ViewPager;

import com.evnelio.epc.ForumTestSupport;
import com.evnelio.epc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.ThreadInfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RedirectActivityTest extends ForumTestSupport {

    /** Launches RedirectActivity; returns the intent it starts the post screen with. */
    static Intent open(Intent launch) throws Exception {
        RedirectActivity activity = Robolectric.buildActivity(RedirectActivity.class, launch).setup().get();
        waitFor(activity::isFinishing);
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumPostActivity.class.getName(), post.getComponent().getClassName());
        return post;
    }

    /** Launches RedirectActivity on the link, as a browser does. */
    private static Intent open(String url) throws Exception {
        return open(new Intent(Intent.ACTION_VIEW, Uri.parse(url), app(), RedirectActivity.class));
    }

    @Test
    public void linksOpenTheRightThreadPage() throws Exception {
        // The lookup stores the thread off the main thread, which may not write to disk.
        StrictMode.ThreadPolicy policy = StrictMode.getThreadPolicy();
        // penaltyDeath makes any disk write on this thread fail the test. The finally block
        // restores the old policy so later tests are unaffected.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskWrites().penaltyDeath().build());
        Intent post;
        try {
            post = open("https://www.hkepc.com/forum/redirect.php?goto=findpost&pid=105&ptid=1");
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
        ForumPostActivity screen = Robolectric.buildActivity(ForumPostActivity.class, post).setup().get();
        // Post 105 lies on page 2, and the pager index is zero-based, so the current item is 1.
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.vp_pages)).getCurrentItem());
        assertEquals("Ryzen 9 9950X 實測心得", screen.getTitle().toString());

        // Page 2 is remembered now, yet the link to a post on page 1 opens page 1.
        screen = Robolectric.buildActivity(ForumPostActivity.class,
                open("https://www.hkepc.com/forum/redirect.php?goto=findpost&pid=102&ptid=1")).setup().get();
        // Post 102 is on page 1, so the found post's page wins over the page stored by the
        // previous open: index 0.
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.vp_pages)).getCurrentItem());
        // A viewthread link is read directly from its query: tid=7 and page=2 end up in the
        // parcelled ThreadInfo.
        ThreadInfo thread = open("https://www.hkepc.com/forum/viewthread.php?tid=7&page=2").getParcelableExtra("forum_thread_parcelable");
        assertEquals(7L, (long) thread.getTid());
        assertEquals(2, thread.getPage());
    }
}

/*
 * Tests that reading a thread adds it to the history. It opens the post screen for thread 1 at
 * page 2 and closes it, then opens the history from the drawer and taps its only row. The intent
 * that row starts must carry thread id 1 and the page count.
 */
package app.forum;

import android.content.Intent;

import com.evnelio.epc.R;
import com.evnelio.epc.Screens;
import com.evnelio.epc.activity.ForumPostActivity;
import com.evnelio.epc.activity.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.model.ThreadInfo;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ForumHistoryFragmentTest extends Screens {

    @Test
    public void aThreadReadIsListedInTheHistory() throws Exception {
        ThreadInfo thread = new ThreadInfo();
        thread.setTid(1L);
        thread.setTitle("Ryzen 9 9950X 實測心得");
        thread.setPage(2);
        // The screen runs through pause, stop and destroy before the history is opened, so
        // whatever it records while open or on closing is in place.
        Robolectric.buildActivity(ForumPostActivity.class, new Intent().putExtra("forum_thread_parcelable", thread))
                .setup().pause().stop().destroy();

        MyActivity launcher = launch();
        tapDrawerItem(launcher, "瀏覽記錄");
        // Waits both for the fragment switch and for a row, since the rows appear only after the
        // switch.
        waitFor(() -> content(launcher) instanceof ForumHistoryFragment && rowCount(content(launcher)) > 0);
        assertEquals(Arrays.asList("Ryzen 9 9950X 實測心得"), rows(content(launcher), R.id.tv_subject));

        Intent reopened = tapRow(content(launcher), 0);
        ThreadInfo listed = reopened.getParcelableExtra("forum_thread_parcelable");
        assertEquals(Long.valueOf(1), listed.getTid());
        // the furthest page read gives its page count
        assertEquals(2, listed.getPageCount());
    }
}

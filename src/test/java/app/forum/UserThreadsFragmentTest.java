/*
 * Opens alice's launcher on drawer item 6 and checks the subject and forum name of each of her
 * threads.
 */
package app.forum;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class UserThreadsFragmentTest extends ScreenSupport {

    @Test
    public void listsTheUsersThreads() throws Exception {
        MyActivity activity = openList(6);

        // The two lists match by index, so the first subject belongs to the first forum name.
        assertEquals(Arrays.asList("Ryzen 9 9950X 實測心得", "超頻入門"), rows(content(activity), R.id.tv_subject));
        assertEquals(Arrays.asList("中央處理器", "超頻專區"), rows(content(activity), R.id.tv_forum_name));
    }
}

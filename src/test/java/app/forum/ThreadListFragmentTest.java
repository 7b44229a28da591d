/*
 * Opens the launcher without a startup preference and picks the newest-threads drawer item by its
 * label. It then checks the subjects listed and the action bar title.
 */
package app.forum;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ThreadListFragmentTest extends ScreenSupport {

    @Test
    public void newestItemListsTheNewestThreadsOfEveryForum() throws Exception {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        tapDrawerItem(activity, "最新帖子");
        // Ten subjects make one full first page, drawn from several forums.
        assertEquals(Arrays.asList("新手報到", "RTX 5090 開箱", "週末閒聊", "Ryzen 9 9950X 實測心得", "超頻入門", "X3D 遊戲效能",
                "Core Ultra 9 285K 溫度問題", "AM5 主機板推介", "舊 CPU 點處理好", "CPU 散熱膏比較L"),
                shownSubjects(activity, R.id.content_frame));
        // The title follows the chosen drawer item.
        assertEquals("最新帖子", activity.getSupportActionBar().getTitle());
    }
}

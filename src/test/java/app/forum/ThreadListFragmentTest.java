package app.forum;

import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evnelio.epc.ForumTestSupport;
import com.evnelio.epc.R;
import com.evnelio.epc.activity.MyActivity;
import com.evnelio.epc.activity.MyActivityDrawerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ThreadListFragmentTest extends ForumTestSupport {

    /** The subjects the thread list shows once it has loaded, as its rows draw them. */
    public static List<String> shownSubjects(FragmentActivity activity, int containerId) throws Exception {
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(containerId) instanceof ThreadListFragment
                && !((ThreadListFragment) activity.getSupportFragmentManager().findFragmentById(containerId)).items.isEmpty());
        StickyListHeadersListView list = ((ThreadListFragment) activity.getSupportFragmentManager()
                .findFragmentById(containerId)).getListView();
        ListAdapter adapter = list.getAdapter();
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView subject = adapter.getView(i, null, list.getWrappedList()).findViewById(R.id.tv_subject);
            if (subject != null) {
                subjects.add(subject.getText().toString());
            }
        }
        return subjects;
    }

    @Test
    public void newestItemListsTheNewestThreadsOfEveryForum() throws Exception {
        login("alice", "alice123");
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        MyActivityDrawerTest.clickDrawerItem(activity, "最新帖子");
        assertEquals(Arrays.asList("新手報到", "RTX 5090 開箱", "週末閒聊", "Ryzen 9 9950X 實測心得", "超頻入門", "X3D 遊戲效能",
                "Core Ultra 9 285K 溫度問題", "AM5 主機板推介", "舊 CPU 點處理好", "CPU 散熱膏比較L"),
                shownSubjects(activity, R.id.content_frame));
        assertEquals("最新帖子", activity.getSupportActionBar().getTitle());
    }
}

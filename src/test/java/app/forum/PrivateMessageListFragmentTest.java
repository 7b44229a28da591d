package app.forum;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.MyActivity;
import com.evnelio.epc.activity.UserPmDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivateMessageListFragmentTest extends ScreenSupport {

    private static PrivateMessageListFragment list(MyActivity activity) {
        return (PrivateMessageListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void listShowsTwoCorrespondentsToAFreeUser() throws Exception {
        MyActivity activity = openList(5, R.id.tv_username);

        assertEquals(Arrays.asList("dave", "bob"), texts(activity, R.id.tv_username));
        assertEquals(Arrays.asList("請問點樣發新主題？", "多謝"), texts(activity, R.id.tv_summary));
        assertEquals(2, list(activity).items.size());
    }

    @Test
    public void aRowOpensTheConversation() throws Exception {
        MyActivity activity = openList(5, R.id.tv_username);
        // the list's position 0 is its header
        list(activity).getListView().getWrappedList().performItemClick(null, 2, 0);
        UserPmDetailActivity detail = Robolectric.buildActivity(UserPmDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();

        waitFor(() -> !texts(detail, R.id.tv_summary).isEmpty());
        assertEquals(Arrays.asList("bob", "alice", "bob"), texts(detail, R.id.tv_username));
        assertTrue(texts(detail, R.id.tv_summary).get(1).contains("大約四千五"));
    }
}

package app.forum;

import android.view.View;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.MyActivity;
import com.evnelio.epc.activity.UserPmDetailActivity;

import org.junit.Before;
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

    @Before
    public void logIn() throws Exception {
        login("alice", "alice123");
    }

    @Test
    public void listShowsTwoCorrespondentsToANonPremiumUser() throws Exception {
        MyActivity activity = openList(5, R.id.tv_username);
        PrivateMessageListFragment list = (PrivateMessageListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        assertEquals(Arrays.asList("dave", "bob"), texts(activity.getWindow().getDecorView(), R.id.tv_username));
        assertEquals(2, list.items.size());
    }

    @Test
    public void aRowOpensTheConversation() throws Exception {
        MyActivity activity = openList(5, R.id.tv_username);
        PrivateMessageListFragment list = (PrivateMessageListFragment)
                activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // the list's position 0 is its header
        list.getListView().getWrappedList().performItemClick(null, 2, 0);

        UserPmDetailActivity detail = Robolectric.buildActivity(UserPmDetailActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View root = detail.getWindow().getDecorView();
        waitFor(() -> !texts(root, R.id.tv_summary).isEmpty());
        assertEquals(Arrays.asList("bob", "alice", "bob"), texts(root, R.id.tv_username));
        assertTrue(texts(root, R.id.tv_summary).get(1).contains("大約四千五"));
    }
}

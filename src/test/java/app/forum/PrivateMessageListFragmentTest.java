/*
 * Opens alice's launcher on drawer item 5 and checks its list of correspondents. It then feeds the
 * intent of a tapped row to the conversation screen and checks the messages that screen loads.
 */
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

@RunWith(RobolectricTestRunner.class)
public class PrivateMessageListFragmentTest extends ScreenSupport {

    @Test
    public void listShowsTwoCorrespondentsToAFreeUser() throws Exception {
        MyActivity activity = openList(5);

        // Rows read top to bottom, so dave comes before bob and row 1 is bob's.
        assertEquals(Arrays.asList("dave", "bob"), rows(content(activity), R.id.tv_username));
        assertEquals(Arrays.asList("請問點樣發新主題？", "多謝"), rows(content(activity), R.id.tv_summary));
        assertEquals(2, content(activity).items.size());
    }

    @Test
    public void aRowOpensTheConversation() throws Exception {
        // The conversation screen is built from the intent tapRow returns, here for bob's row.
        UserPmDetailActivity detail = Robolectric.buildActivity(UserPmDetailActivity.class,
                tapRow(content(openList(5)), 1)).setup().get();

        // Its messages load in the background, hence the wait for rows.
        waitFor(() -> rowCount(content(detail)) > 0);
        assertEquals(Arrays.asList("bob", "alice", "bob"), rows(content(detail), R.id.tv_username));
        assertTrue(rows(content(detail), R.id.tv_summary).get(1).contains("大約四千五"));
    }
}

/*
 * Tests removing a followed thread from the attention list. It turns premium on, opens the list
 * and checks its three threads. It checks that the header offers no menu, chooses delete on the
 * first thread, runs the attention job, then checks the toast and the server's followed thread ids
 * for uid 1.
 */
package app.forum;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.core.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class AttentionThreadFragmentTest extends ScreenSupport {

    @Test
    public void removeUnfollowsTheThreadAndShowsTheMessage() throws Exception {
        AppPreferences.getInstance(app()).setPremium(true);
        MyActivity activity = openList(7);
        assertEquals(Arrays.asList("RTX 5090 開箱", "X3D 遊戲效能", "Core Ultra 9 285K 溫度問題"),
                rows(content(activity), R.id.tv_subject));
        // the list's first child is its header, which offers no menu
        content(activity).getListView().getWrappedList().getChildAt(0).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        chooseMenu(content(activity).getListView().getWrappedList().getChildAt(1), app().getString(R.string.attention_thread_menu_item_delete));
        runAttentionJob();

        waitFor(() -> "已取消對此主題的關注".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.getData()) {
            // Read under the server data's lock: the list for uid 1 must be exactly these two ids,
            // in this order.
            assertEquals(Arrays.asList(2, 7), new ArrayList<>(server.getData().attention.get(1)));
        }
    }
}

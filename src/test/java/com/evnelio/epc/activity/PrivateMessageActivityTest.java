/*
 * Tests private-message sending against the test forum server that ScreenSupport provides. Each
 * test reaches the compose screen the way a user does: it opens a conversation or the PM list,
 * clicks that screen's menu item, and then builds the compose activity from the intent that click
 * started. A successful send is detected by the screen finishing, after which the last message the
 * server stored is read. A failed send is detected by the message shown to the user while the
 * screen stays open.
 */
package com.evnelio.epc.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.evnelio.epc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.forum.ScreenSupport;
import app.model.PrivateMessage;
import stubs.forum.ForumData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivateMessageActivityTest extends ScreenSupport {

    /** The compose screen that this menu item of the screen starts, with these texts typed. */
    private static PrivateMessageActivity compose(Activity screen, int menuId, String to, String content) {
        // The menu click only records a start intent, so the compose screen is built from that
        // intent to receive the extras the caller put in it.
        shadowOf(screen).clickMenuItem(menuId);
        PrivateMessageActivity activity = Robolectric.buildActivity(PrivateMessageActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ((EditText) activity.findViewById(R.id.et_to)).setText(to);
        ((EditText) activity.findViewById(R.id.et_content)).setText(content);
        return activity;
    }

    /**
     * Sends the message and waits for the screen to finish, which marks success. It then returns
     * the newest message on the server, read while holding the server data's lock.
     */
    private static ForumData.Pm sent(PrivateMessageActivity activity) throws Exception {
        send(activity);
        waitFor(activity::isFinishing);
        // The lock keeps this read from running alongside other code that holds the same data
        // object's lock.
        synchronized (server.getData()) {
            return server.getData().pms.get(server.getData().pms.size() - 1);
        }
    }

    @Test
    public void replyFromTheConversationReachesTheServer() throws Exception {
        // The conversation's author is uid 2. The reply is composed with an empty recipient field,
        // so the recipient of 2 comes from the conversation and not from et_to.
        PrivateMessage pm = new PrivateMessage();
        pm.setAuthorUid("2");
        Activity conversation = Robolectric.buildActivity(UserPmDetailActivity.class,
                new Intent(app(), UserPmDetailActivity.class).putExtra("pm_parcelable", pm)).setup().get();
        ForumData.Pm reply = sent(compose(conversation, R.id.menu_reply_pm, "", "收到"));

        assertEquals(2, reply.to);
        // The app appends SIGNATURE to every sent body.
        assertEquals("收到" + SIGNATURE, reply.message);
    }

    @Test
    public void newPmFromTheListReachesTheServer() throws Exception {
        PrivateMessageActivity activity = compose(openList(5), R.id.menu_new_pm, "carol", "你好");
        // In new-PM mode the send item of the compose toolbar carries this title.
        assertEquals("發短消息", ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_reply).getTitle());
        ForumData.Pm pm = sent(activity);

        // The logged-in user is uid 1, and the server resolves the name carol to uid 3.
        assertEquals(1, pm.from);
        assertEquals(3, pm.to);
        assertEquals("你好" + SIGNATURE, pm.message);
    }

    @Test
    public void newPmToNobodyShowsItsError() throws Exception {
        Activity list = openList(5);
        PrivateMessageActivity activity = compose(list, R.id.menu_new_pm, "", "你好");
        // An empty recipient is refused locally as soon as send is clicked, so the error is
        // already shown without waiting.
        shadowOf(activity).clickMenuItem(R.id.menu_reply);
        assertEquals("請輸入收件人", shownMessage());

        activity = compose(list, R.id.menu_new_pm, "nobody", "你好");
        send(activity);
        // An unknown name is refused by the server, so this waits for that message; the screen
        // stays open so the user can correct it.
        waitFor(() -> "收件人 nobody 不存在，請返回。".equals(shownMessage()));
        assertFalse(activity.isFinishing());
    }
}

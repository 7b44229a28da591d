package com.evnelio.epc.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.evnelio.epc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.forum.ScreenSupport;
import app.model.PrivateMessage;
import stubs.forum.ForumData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivateMessageActivityTest extends ScreenSupport {

    private static final String SIGNATURE = "\n\n[size=2]由 EPC 討論區程式發送[/size]";

    @Before
    public void logIn() throws Exception {
        login("alice", "alice123");
    }

    /** The compose screen that this menu item of the screen starts. */
    private static PrivateMessageActivity composeFrom(Activity screen, int menuId) {
        shadowOf(screen).clickMenuItem(menuId);
        return Robolectric.buildActivity(PrivateMessageActivity.class, shadowOf(screen).getNextStartedActivity())
                .setup().get();
    }

    private static void type(PrivateMessageActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void send(PrivateMessageActivity activity) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_reply);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    private static ForumData.Pm lastPm() {
        synchronized (server.getData()) {
            return server.getData().pms.get(server.getData().pms.size() - 1);
        }
    }

    @Test
    public void replyFromTheConversationReachesTheServer() throws Exception {
        PrivateMessage pm = new PrivateMessage();
        pm.setAuthorUid("2");
        UserPmDetailActivity conversation = Robolectric.buildActivity(UserPmDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserPmDetailActivity.class).putExtra("pm_parcelable", pm))
                .setup().get();
        PrivateMessageActivity activity = composeFrom(conversation, R.id.menu_reply_pm);
        type(activity, R.id.et_content, "收到");
        send(activity);

        assertEquals(2, lastPm().to);
        assertEquals("收到" + SIGNATURE, lastPm().message);
    }

    @Test
    public void newPmFromTheListReachesTheServer() throws Exception {
        PrivateMessageActivity activity = composeFrom(openList(5, R.id.tv_username), R.id.menu_new_pm);
        type(activity, R.id.et_to, "carol");
        type(activity, R.id.et_content, "你好");
        send(activity);

        assertEquals(3, lastPm().to);
        assertEquals(1, lastPm().from);
        assertEquals("你好" + SIGNATURE, lastPm().message);
    }

    @Test
    public void newPmWithoutRecipientShowsItsError() throws Exception {
        PrivateMessageActivity activity = composeFrom(openList(5, R.id.tv_username), R.id.menu_new_pm);
        type(activity, R.id.et_content, "你好");
        shadowOf(activity).clickMenuItem(R.id.menu_reply);

        assertEquals("請輸入收件人", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
    }
}

package com.evnelio.epc.activity;

import com.evnelio.epc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.forum.ScreenSupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumPostActivityTest extends ScreenSupport {

    /** Takes the add-attention action and waits for the message it shows. */
    private static void addAttention(ForumPostActivity activity, String message) throws Exception {
        shadowOf(activity).clickMenuItem(R.id.menu_add_attention);
        runAttentionJob();
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void addAttentionFollowsTheThreadAndShowsTheMessage() throws Exception {
        ForumPostActivity activity = openThread(1);
        addAttention(activity, "指定主題已成功加入到關注列表中");
        synchronized (server.getData()) {
            assertTrue(server.getData().attention.get(1).contains(1));
        }
        addAttention(activity, "您正在關注這個主題");
    }
}

package com.evnelio.epc.activity;

import com.evnelio.epc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.forum.ScreenSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumPostActivityTest extends ScreenSupport {

    @Test
    public void addAttentionFollowsTheThreadAndShowsTheMessage() throws Exception {
        login("alice", "alice123");
        ForumPostActivity activity = openThread(1);
        shadowOf(activity).clickMenuItem(R.id.menu_add_attention);
        runAttentionJob();

        waitFor(() -> "指定主題已成功加入到關注列表中".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.getData()) {
            assertTrue(server.getData().attention.get(1).contains(1));
        }
    }
}

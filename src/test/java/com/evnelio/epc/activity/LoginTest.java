/*
 * Checks logging in against the test forum. A good login stores the user's id, name and form hash,
 * and the session outlives a simulated restart. A wrong password shows the forum's error and
 * leaves no user stored. login and submitLogin come from ForumTestSupport, and setUpForum is
 * called again in mid-test to play the restart.
 */
package com.evnelio.epc.activity;

import android.app.AlertDialog;

import com.evnelio.epc.App;
import com.evnelio.epc.ForumTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.forum2.HttpConnector;
import app.forum2.PrivateMessageApi;
import app.model.EpcData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ForumTestSupport {

    @Test
    public void loginKeepsTheUserAndTheSessionSurvivesARestart() throws Exception {
        login("alice", "alice123");
        EpcData data = App.getEpcData();
        assertEquals("1", data.getUserId());
        assertEquals("alice", data.getUsername());
        // The logout link on the forum's index page ends with the session's form hash, so matching
        // it against the stored hash ties the stored value to the live session; the link itself is
        // the failure message.
        String menu = HttpConnector.fetch(HttpConnector.FORUM_URL + "index.php").getDocument()
                .select("div#umenu a[href*=logout]").attr("href");
        assertTrue(menu, menu.endsWith("formhash=" + data.getFormHash()));

        // A restart: the statics are gone, the saved EpcData and its session cookie are read back
        setUpForum();
        assertEquals("alice", App.getEpcData().getUsername());
        // A null error from the private-message call shows the restored cookie still
        // authenticates.
        assertNull(PrivateMessageApi.getMessages(1).getError());
    }

    @Test
    public void wrongPasswordShowsTheForumsError() throws Exception {
        LoginActivity activity = submitLogin("alice", "wrong");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登錄失敗，您還可以嘗試 4 次。", shadowOf(dialog).getMessage().toString());
        // The login screen stays open for another try and no user id is stored.
        assertFalse(activity.isFinishing());
        assertNull(App.getEpcData().getUserId());
    }
}

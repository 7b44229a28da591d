/*
 * Reports a post through its menu's report dialog, then checks either what the server received or
 * the server's error message when the reason is empty.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.evnelio.epc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.forum.ScreenSupport;
import stubs.forum.ForumData;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ReportDialogTest extends ScreenSupport {

    /** Reports bob's post in thread 1 from its menu with this reason. */
    private static void report(String reason) throws Exception {
        // Row 1 is the post with pid 102, as the first test's check on the sent report shows.
        choosePostMenu(openThread(1), 1, "舉報");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_report_reason)).setText(reason);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void reportFromThePostMenuReachesTheServer() throws Exception {
        report("廣告");

        waitFor(() -> "報告已送出".equals(ShadowToast.getTextOfLatestToast()));
        // The reports are read under the server data's lock, since the server adds to them on its
        // own thread; the last entry is the one just sent.
        synchronized (server.getData()) {
            ForumData.Report sent = server.getData().reports.get(server.getData().reports.size() - 1);
            assertEquals(102, sent.pid);
            assertEquals(1, sent.uid);
            assertEquals("廣告", sent.reason);
        }
    }

    @Test
    public void reportWithoutReasonShowsTheServersError() throws Exception {
        report("");

        // The empty reason still goes to the server, and the message shown is the server's reply.
        waitFor(() -> "對不起，您沒有輸入報告的理由。".equals(shownMessage()));
    }
}

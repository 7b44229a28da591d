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

    @Test
    public void reportFromThePostMenuReachesTheServer() throws Exception {
        login("alice", "alice123");
        choosePostMenu(openThread(1), 1, "舉報");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_report_reason)).setText("廣告");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> "報告已送出".equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server.getData()) {
            ForumData.Report report = server.getData().reports.get(0);
            assertEquals(102, report.pid);
            assertEquals(1, report.uid);
            assertEquals("廣告", report.reason);
        }
    }
}

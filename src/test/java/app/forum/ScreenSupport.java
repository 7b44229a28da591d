/*
 * Adds the steps that tests of alice's screens take to the shared screen helpers. Each test starts
 * logged in and can open a list through the startup preference. It works menus and dialogs through
 * Robolectric's shadows and can run the AttentionJob a screen queued. JUnit runs this class's
 * @Before after those of its superclasses, so login happens once the inherited setup is done.
 */
package app.forum;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evnelio.epc.Screens;
import com.evnelio.epc.R;
import com.evnelio.epc.activity.ForumPostActivity;
import com.evnelio.epc.activity.MyActivity;
import com.evnelio.epc.job.AttentionJob;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** For tests of alice's screens: the launcher's lists, a thread's screen and the compose screens. */
public abstract class ScreenSupport extends Screens {

    /** What the app appends to a post or a free user's message. */
    protected static final String SIGNATURE = "\n\n[size=2]由 EPC 討論區程式發送[/size]";

    /** Every test here runs logged in as alice. */
    @Before
    public void logIn() throws Exception {
        login("alice", "alice123");
    }

    /** Runs the AttentionJob that the screen scheduled, as once the network is there. */
    protected static void runAttentionJob() throws Exception {
        // The work is found by the tag that is the AttentionJob class name, and get() blocks until
        // WorkManager answers.
        for (WorkInfo work : WorkManager.getInstance(app()).getWorkInfosByTag(AttentionJob.class.getName()).get()) {
            // Marking the constraints met makes the test driver run the work now.
            WorkManagerTestInitHelper.getTestDriver(app()).setAllConstraintsMet(work.getId());
        }
    }

    /** Opens the launcher on the list screen of this drawer item and waits for its rows. */
    protected static MyActivity openList(int drawerItem) throws InterruptedException {
        // commit() writes synchronously, so the launcher built next reads this drawer item at
        // startup.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("pref_key_startup_view", String.valueOf(drawerItem)).commit();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // setup() returns before the list's background load ends, so the rows are awaited.
        waitFor(() -> rowCount(content(activity)) > 0);
        return activity;
    }

    /** Long-presses the post in this row of the first page and picks the menu item so titled. */
    protected static void choosePostMenu(ForumPostActivity activity, int row, String title) throws InterruptedException {
        // the list's first child is its header
        chooseMenu(posts(activity, 0).getChildAt(row + 1), title);
    }

    /** Long-presses the view and picks the context menu item so titled. */
    protected static void chooseMenu(View view, String title) {
        view.performLongClick();
        // The long press shows the context menu as the latest AlertDialog.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Items match only on their exact toString text.
            if (items.getItem(i).toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        // Reaching here means no item had the title, and the error names it.
        throw new AssertionError("no menu item " + title);
    }

    /** Takes the compose screen's send action and says yes to its confirm dialog. */
    protected static void send(Activity compose) {
        // The send action is the menu_reply item.
        shadowOf(compose).clickMenuItem(R.id.menu_reply);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The message of the dialog shown last. */
    protected static String shownMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown; String.valueOf turns the message CharSequence into a
        // String.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}

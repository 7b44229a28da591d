package app.forum;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;

import com.evnelio.epc.ForumTestSupport;
import com.evnelio.epc.activity.ForumPostActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.model.ThreadInfo;

import static org.robolectric.Shadows.shadowOf;

/** For tests that start on a thread's screen and use a post's context menu. */
public abstract class ThreadScreenSupport extends ForumTestSupport {

    /** Opens the thread's screen on its first page and waits for its posts. */
    protected static ForumPostActivity openThread(long tid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumPostActivity.class)
                .putExtra("forum_thread_parcelable", ThreadInfo.fromUrl("viewthread.php?tid=" + tid));
        ForumPostActivity activity = Robolectric.buildActivity(ForumPostActivity.class, intent).setup().get();
        waitFor(() -> shownPage(activity) != null && !shownPage(activity).items.isEmpty());
        return activity;
    }

    private static PostFragment shownPage(ForumPostActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PostFragment && fragment.getUserVisibleHint()) {
                return (PostFragment) fragment;
            }
        }
        return null;
    }

    /** Long-presses the post in this row of the shown page and picks the menu item so titled. */
    protected static void choosePostMenu(ForumPostActivity activity, int row, String title) {
        // the list's first child is its header
        shownPage(activity).getListView().getChildAt(row + 1).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListAdapter items = menu.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i).toString().equals(title)) {
                shadowOf(menu).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }
}

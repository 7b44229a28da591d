package app.forum;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evnelio.epc.ForumTestSupport;
import com.evnelio.epc.activity.ForumPostActivity;
import com.evnelio.epc.activity.MyActivity;
import com.evnelio.epc.job.AttentionJob;

import org.junit.Before;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.model.ThreadInfo;

import static org.robolectric.Shadows.shadowOf;

/** For tests that start on the launcher's list screens or on a thread's screen. */
public abstract class ScreenSupport extends ForumTestSupport {

    /** Work runs at once, and work with constraints when runAttentionJob says they are met. */
    @Before
    public void setUpWork() {
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication());
    }

    /** Runs the AttentionJob that the screen scheduled, as once the network is there. */
    protected static void runAttentionJob() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        for (WorkInfo work : WorkManager.getInstance(context).getWorkInfosByTag(AttentionJob.class.getName()).get()) {
            WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(work.getId());
        }
    }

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

    /** Opens the launcher on the list screen of this drawer item and waits for its rows. */
    protected static MyActivity openList(int drawerItem, int rowTextId) throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_startup_view", String.valueOf(drawerItem)).commit();
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        waitFor(() -> !texts(activity.getWindow().getDecorView(), rowTextId).isEmpty());
        return activity;
    }

    /** The texts the shown views with this id hold, top to bottom. */
    protected static List<String> texts(View view, int id) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view.getId() == id && view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return texts;
    }

    /** Long-presses the post in this row of the shown page and picks the menu item so titled. */
    protected static void choosePostMenu(ForumPostActivity activity, int row, String title) {
        // the list's first child is its header
        chooseMenu(shownPage(activity).getListView().getChildAt(row + 1), title);
    }

    /** Long-presses the view and picks the context menu item so titled. */
    protected static void chooseMenu(View view, String title) {
        view.performLongClick();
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

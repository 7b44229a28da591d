/*
 * Tests the launcher's start. The forum list is shown under its group headers, fetched on the
 * first start and read from the database on the next. Content appears only after the disclaimer is
 * accepted. The test also covers the startup-view preference and the update log that is shown
 * once. shown flattens a sticky-header list into one string, so a whole screen is compared in a
 * single assert.
 */
package com.evnelio.epc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.evnelio.epc.R;
import com.evnelio.epc.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import app.core.AppPreferences;
import app.data.AppDatabase;
import app.forum.BaseListFragment;
import app.forum.ForumFragment;
import app.forum.ForumHistoryFragment;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyActivityTest extends Screens {

    @Test
    public void opensOnTheForumListGroupedByForumGroup() throws Exception {
        // Each group header is bracketed before its first forum, and every forum name is followed
        // by a semicolon.
        String grouped = "[電腦硬件]中央處理器; >  超頻專區;顯示卡;[綜合討論]吹水區;二手買賣;";
        MyActivity fetched = launch();
        assertEquals(grouped, shown(content(fetched)));
        // The next start reads the list that the forum list job stored.
        waitFor(() -> AppDatabase.getInstance(fetched).getForumDao().getForums(false) != null);
        assertEquals(grouped, shown(content(launch())));
    }

    /** The rows, each group's header before its first forum. */
    private static String shown(BaseListFragment<?> list) {
        StickyListHeadersAdapter adapter = list.getListView().getAdapter();
        List<String> names = rows(list, R.id.tv_forum_name);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A header is written at row 0 and wherever the header id changes: ids 1, 1, 2 give
            // headers before rows 0 and 2.
            if (i == 0 || adapter.getHeaderId(i) != adapter.getHeaderId(i - 1)) {
                shown.append('[').append(((TextView) adapter.getHeaderView(i, null, list.getListView())
                        .findViewById(R.id.txt_page_header)).getText()).append(']');
            }
            shown.append(names.get(i)).append(';');
        }
        return shown.toString();
    }

    @Test
    public void asksTheDisclaimerBeforeTheContent() throws Exception {
        AppPreferences settings = AppPreferences.getInstance(app());
        settings.setDisclaimerAccepted(false);

        MyActivity declined = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Until the disclaimer is answered, neither container holds a list fragment.
        assertNull(content(declined));
        answerDisclaimer(DialogInterface.BUTTON_NEGATIVE);
        // Declining the disclaimer finishes the launcher.
        assertTrue(declined.isFinishing());

        MyActivity accepted = Robolectric.buildActivity(MyActivity.class).setup().get();
        answerDisclaimer(DialogInterface.BUTTON_POSITIVE);
        // Accepting loads the forum list and saves the acceptance.
        waitFor(() -> rowCount(content(accepted)) > 0);
        assertTrue(content(accepted) instanceof ForumFragment);
        assertTrue(settings.isDisclaimerAccepted());
    }

    @Test
    public void opensTheStartupViewAndShowsTheUpdateLogOnce() throws Exception {
        AppPreferences settings = AppPreferences.getInstance(app());
        // The flag starts true, and the launcher that shows the log leaves it false, which is how
        // the assert below sees the log taken.
        settings.setUpdateLogShown(true);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString(app().getString(R.string.pref_key_startup_view), "3").commit();

        MyActivity first = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertTrue(content(first) instanceof ForumHistoryFragment);
        AlertDialog log = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(first.getString(R.string.log_title), shadowOf(log).getTitle().toString());
        assertFalse(settings.isUpdateLogShown());

        log.dismiss();
        // A second launch after the dismissal shows no new dialog, so the latest dialog is still
        // the dismissed one.
        Robolectric.buildActivity(MyActivity.class).setup();
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
    }
}

/*
 * Tests the background jobs on a test WorkManager that is set up fresh before each test. The
 * notice check is scheduled only for a premium user who has it enabled. It is run by marking its
 * constraints and period delay as met, it posts one notification, and it is cancelled from the
 * settings screen. The forum-list and smilies jobs are checked through the database rows they
 * write once their work has succeeded.
 */
package com.evnelio.epc.job;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.evnelio.epc.ForumTestSupport;
import com.evnelio.epc.activity.ForumNoticeActivity;
import com.evnelio.epc.activity.MyActivity;
import com.evnelio.epc.activity.SettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import app.core.AppPreferences;
import app.data.AppDatabase;
import app.model.Credentials;
import app.model.Forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JobsTest extends ForumTestSupport {

    /**
     * This is the Robolectric application, which is shared by WorkManager, the preferences and the
     * database.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUpWork() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
    }

    /**
     * Blocks on the query's future and wraps checked exceptions in AssertionError, so the call can
     * be used inside waitFor lambdas.
     */
    private List<WorkInfo> works(WorkQuery query) {
        try {
            return WorkManager.getInstance(app).getWorkInfos(query).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("deprecation")
    @Test
    public void noticeCheckIsScheduledNotifiesAndIsCancelled() throws Exception {
        login("alice", "alice123");
        AppPreferences pref = AppPreferences.getInstance(app);
        // Without premium, updateSchedule enqueues nothing.
        CheckForumNoticeJob.updateSchedule(app);
        assertNull(noticeWork());
        pref.setPremium(true);
        // Vibration is turned on before scheduling, so the channel created by the job can be
        // checked for it later.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("pref_key_notification_vibrate", true).commit();
        CheckForumNoticeJob.updateSchedule(app);
        assertEquals(WorkInfo.State.ENQUEUED, noticeWork().getState());

        // The enqueued work's id is kept in the preferences as a string, which is how the test
        // driver finds the work.
        UUID id = UUID.fromString(pref.getCheckNoticeWorkId());
        // Both calls are needed for periodic work: the constraints make it runnable, and the
        // period delay lets it run now instead of after its interval.
        WorkManagerTestInitHelper.getTestDriver(app).setAllConstraintsMet(id);
        WorkManagerTestInitHelper.getTestDriver(app).setPeriodDelayMet(id);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The text counts 2 private messages and 2 post notices for alice.
        assertEquals("私人消息 (2), 帖子 (2)", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ForumNoticeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("pm_notice", open.getStringExtra("mode"));
        // with no caller behind it, the notice screen's up button starts the launcher
        ForumNoticeActivity notices = Robolectric.buildActivity(ForumNoticeActivity.class, open).setup().get();
        // The notice screen was opened from the notification with no screen behind it, so up falls
        // back to starting the launcher.
        shadowOf(notices).clickMenuItem(android.R.id.home);
        assertEquals(MyActivity.class.getName(), shadowOf(notices).getNextStartedActivity().getComponent().getClassName());
        assertTrue(manager.getNotificationChannel("forum_notice").shouldVibrate());

        // turning the setting off on the settings screen cancels the work
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((CheckBoxPreference) settings.findPreference("pref_key_check_notice_enable")).setChecked(false);
        // Unchecking the box triggers the preference listener, which cancels the enqueued work.
        waitFor(() -> noticeWork().getState() == WorkInfo.State.CANCELLED);
    }

    @Test
    public void forumListDownloadFillsTheForumTable() throws Exception {
        DownloadForumListJob.startDownload(app);
        // rows appear one by one while the job saves them: wait for the job's end
        waitFor(() -> works(WorkQuery.fromTags(DownloadForumListJob.class.getName())).stream()
                .anyMatch(work -> work.getState() == WorkInfo.State.SUCCEEDED));
        List<Forum> forums = AppDatabase.getInstance(app).getForumDao().getForums(false);
        // The list is checked by position: the forum at index 1 has forum 4 as parent, and the
        // forum at index 4 belongs to 綜合討論.
        assertEquals(5, forums.size());
        assertEquals("超頻專區", forums.get(1).getName());
        assertEquals(4, forums.get(1).getParent().getForumId());
        assertEquals("綜合討論", forums.get(4).getGroupName());
    }

    @Test
    public void smiliesJobFillsTheSmiliesTable() throws Exception {
        GetSmiliesJob.enqueue(app);
        // Any succeeded work is enough here, because the enqueued job is the only work this test
        // runs on the fresh test WorkManager.
        waitFor(() -> !works(WorkQuery.fromStates(WorkInfo.State.SUCCEEDED)).isEmpty());
        // App's start-up migration may enqueue the same job on the real WorkManager: compare codes
        Map<String, String> smilies = new TreeMap<>();
        for (Object smiley : AppDatabase.getInstance(app).getSmileyDao().getSmilies()) {
            smilies.put(((Credentials) smiley).getCode(), ((Credentials) smiley).getFileName());
        }
        assertEquals("{:cry:=cry.gif, :lol:=lol.gif, :shy:=shy.gif, :titter:=titter.gif}", smilies.toString());
    }
}

/*
 * Checks the forum for prompts. check fetches the forum page, parses its user menu, then reads the
 * prompt flags and text from the app's EpcData and compares the text with the last notified one.
 * It stores the data back in the preferences and only then calls showNotification for a new
 * prompt. The latest-notice value kept in EpcData is the state shared with the notice screen, and
 * it decides whether the same text is notified again.
 */
package task;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.evnelio.epc.App;
import com.evnelio.epc.R;

import org.jsoup.nodes.Document;

import app.core.AppPreferences;
import app.forum2.HttpConnector;
import app.forum3.NoticeIntentFactory;
import app.forum3.UserMenuParser;
import app.logging.Logger;
import app.model.EpcData;
import extras.ExtraKeys;

/**
 * Reads the forum's prompts from a page's user menu and posts a notification for a new one.
 * CheckForumNoticeJob runs it periodically.
 */
public class NoticeChecker {

    /**
     * One channel id for every notice, so the sound and vibration settings from the channel's
     * creation apply to all of them.
     */
    private static final String CHANNEL_ID = "forum_notice";

    /**
     * A fixed id, so a newer notice replaces the one still showing instead of adding a second.
     */
    private static final int NOTIFICATION_ID = 1;

    private Context context;

    public NoticeChecker(Context context) {
        this.context = context;
    }

    public void check() {
        // A null document marks a failed fetch; the connector then holds the error that is logged.
        HttpConnector connector = HttpConnector.fetch(HttpConnector.FORUM_URL);
        Document doc = connector.getDocument();
        // A failed fetch leaves the stored prompts as they were
        if (doc == null) {
            Logger.error(connector.getError());
            return;
        }
        UserMenuParser.parseUserMenu(doc);

        EpcData data = App.getEpcData();
        boolean notify = false;
        if (data.hasThreadPrompt() || data.hasPmPrompt()) {
            // The same prompt is notified once; NoticeFragment clears the latest notice when the
            // notices are shown, and a changed prompt text counts as new.
            String notice = data.getPromptText();
            if (!notice.equals(data.getLatestNotice())) {
                data.setHasNewNotice(true);
                data.setLatestNotice(notice);
                notify = true;
            }
        } else {
            // No prompt is pending any more, so a later one is new even with the same text.
            data.setHasNewNotice(false);
            data.setLatestNotice(null);
        }
        // Saved even when nothing is notified, so a cleared prompt also resets the stored notice
        // for the next run.
        AppPreferences.getInstance(context).setEpcData(data);

        if (notify) {
            // The latest notice was just set to the new prompt text, so this is the text being
            // notified.
            showNotification(data.getLatestNotice());
        }
    }

    private void showNotification(String notice) {
        AppPreferences pref = AppPreferences.getInstance(context);
        // An empty ringtone choice means silent
        Uri sound = null;
        if (pref.isNotificationSound() && !pref.getNotificationSoundUri().isEmpty()) {
            sound = Uri.parse(pref.getNotificationSoundUri());
        }
        boolean vibrate = pref.isNotificationVibrate();

        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        // From Oreo the channel carries the sound and vibration. The system keeps the settings of
        // the channel's first creation; later calls only update its name.
        manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                NotificationManagerCompat.IMPORTANCE_DEFAULT)
                .setName(context.getString(R.string.notice_channel_name))
                .setSound(sound, null)
                .setVibrationEnabled(vibrate)
                .build());

        // With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent gets this
        // intent's extras. From API 23 it is also marked immutable, as newer Android versions
        // require a mutability flag.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // Opened from the notification, the notice screen has no caller: its up button starts
        // the launcher when the intent carries this extra.
        PendingIntent intent = PendingIntent.getActivity(context, 0, NoticeIntentFactory
                .createNoticeIntent(context).putExtra(ExtraKeys.class.getName(), "notification"), flags);

        // Auto-cancel removes the notice once tapped. The builder's sound and vibration defaults
        // serve versions before Oreo, which have no channels.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_message)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(notice)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setSound(sound);
        if (vibrate) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE);
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}

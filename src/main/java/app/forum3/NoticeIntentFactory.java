/*
 * Opens the PM notice screen when EpcData reports a PM prompt, which parseUserMenu sets, and the
 * post notice screen otherwise.
 */
package app.forum3;

import android.content.Context;
import android.content.Intent;

import com.evnelio.epc.App;
import com.evnelio.epc.activity.ForumNoticeActivity;

import app.model.EpcData;

public abstract class NoticeIntentFactory {

    public static Intent createNoticeIntent(Context context) {
        EpcData data = App.getEpcData();
        return data.hasPmPrompt() ? ForumNoticeActivity.createPmNoticeIntent(context) : ForumNoticeActivity.createPostNoticeIntent(context);
    }
}

/*
 * Whenever a broadcast reaches it, logs a startup line and asks CheckForumNoticeJob to update its
 * schedule; the intent itself is not read.
 */
package com.evnelio.epc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evnelio.epc.job.CheckForumNoticeJob;

import app.util.AppLog;

/**
 * Receiver for processing device start event
 */
public class BootUpReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        AppLog.log("BootUpReceiver - Startup");
        CheckForumNoticeJob.updateSchedule(context);
    }
}

/*
 * Checks that the boot receiver is declared for BOOT_COMPLETED. It also checks that, with premium
 * on, onReceive queues the unique notice-check work and stores that work's id in the app
 * preferences.
 */
package com.evnelio.epc;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.work.WorkInfo;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import app.core.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BootUpReceiverTest extends ForumTestSupport {

    @Test
    public void bootSchedulesTheNoticeCheck() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // WorkManager must be set up for tests before the receiver or noticeWork asks for it.
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // Premium is set before the broadcast, so the receiver runs with it on.
        AppPreferences.getInstance(app).setPremium(true);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // Querying the package manager checks the manifest declaration, which the direct onReceive
        // call below would skip.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(boot, 0);
        assertTrue(receivers.stream().anyMatch(r -> r.activityInfo.name.equals(BootUpReceiver.class.getName())));
        // onReceive is called directly on the test thread rather than sent as a broadcast.
        new BootUpReceiver().onReceive(app, boot);
        WorkInfo work = noticeWork();
        assertEquals(WorkInfo.State.ENQUEUED, work.getState());
        // The preference holds the queued work's id, as a string.
        assertEquals(AppPreferences.getInstance(app).getCheckNoticeWorkId(), work.getId().toString());
    }
}

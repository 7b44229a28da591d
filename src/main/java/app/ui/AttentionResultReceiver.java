/*
 * Listens on the app-local broadcast channel for attention results and toasts the message they
 * carry. register and unregister pair with a screen's resume and pause, and they work on this
 * instance.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Toasts the message AttentionJob broadcasts when an add- or remove-attention request is done.
 * A screen registers it while it is resumed.
 */
public class AttentionResultReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra yields null, which is handed to the toast unchanged.
        ToastUtils.show(context, intent.getStringExtra("broadcast_attention_result_key_message"));
    }

    public void register(Context context) {
        // Local broadcasts stay inside this process, and only the attention-result action is
        // matched.
        LocalBroadcastManager.getInstance(context).registerReceiver(this,
                new IntentFilter("broadcast_action_attention_result"));
    }

    public void unregister(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
    }
}

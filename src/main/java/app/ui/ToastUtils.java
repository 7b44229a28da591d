/*
 * Two overloads wrap Toast.makeText with LENGTH_LONG and show the toast at once: one takes literal
 * text, the other a string resource id.
 */
package app.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a long toast. Must be called on the main thread.
 */
public final class ToastUtils {

    private ToastUtils() {
    }

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void show(Context context, int messageResId) {
        Toast.makeText(context, messageResId, Toast.LENGTH_LONG).show();
    }
}

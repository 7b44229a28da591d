package androidx.work.impl;

import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

public class d_2 implements v0.t_2 {
    /**
     * An async handler on the main looper: its posts are not held back by sync barriers.
     */
    private final Handler a = HandlerCompat.createAsync(Looper.getMainLooper());

    @Override
    public void b(Runnable runnable) {
        // Removes only pending posts of this exact runnable.
        a.removeCallbacks(runnable);
    }

    @Override
    public void a(final long delayMillis, Runnable runnable) {
        a.postDelayed(runnable, delayMillis);
    }
}

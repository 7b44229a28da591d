/*
 * Static helper that builds float ObjectAnimators for a view; the caller sets them up and starts
 * them.
 */
package animation;

import android.animation.ObjectAnimator;
import android.view.View;

public final class ViewAnimator {

    /**
     * Never instantiated; only the static method is used.
     */
    private ViewAnimator() {
    }

    /**
     * Returns an animator, not yet started, that moves the view's float property (e.g.
     * "translationY") from its current value to value.
     */
    public static ObjectAnimator animate(View view, String property, float value) {
        return ObjectAnimator.ofFloat(view, property, value);
    }
}

/*
 * Holds static view helpers and cannot be instantiated. setGone switches between GONE and VISIBLE,
 * never INVISIBLE.
 */
package app.ui;

import android.view.View;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Sets the view GONE when gone is true, else VISIBLE. A null view is ignored.
     */
    public static void setGone(View view, boolean gone) {
        if (view != null) {
            view.setVisibility(gone ? View.GONE : View.VISIBLE);
        }
    }
}

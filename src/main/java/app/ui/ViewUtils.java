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

    /**
     * The posting screen's name for setGone: true hides the view (the title on a reply), false
     * shows it (the loaded quote, the filled type spinner).
     */
    public static void setFocusable(View view, boolean gone) {
        setGone(view, gone);
    }
}

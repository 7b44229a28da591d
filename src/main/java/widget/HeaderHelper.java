/*
 * Non-instantiable helper that shifts a view by translation, which moves its drawing and touch
 * area without a new layout pass.
 */
package widget;

import android.view.View;

public final class HeaderHelper {

    private HeaderHelper() {
    }

    /**
     * Moves the view vertically by offset pixels from its laid-out place; negative moves it up.
     */
    public static void setOffset(View view, int offset) {
        view.setTranslationY(offset);
    }
}

/*
 * Kotlin extension that lets any View toggle its own visibility through ViewUtils.
 */
package viewutil

import android.view.View
import app.ui.ViewUtils

/** Hides the view (GONE) when hide is true, else shows it; the same as ViewUtils.setGone. */
fun View.setVisible(hide: Boolean) {
    ViewUtils.setGone(this, hide)
}

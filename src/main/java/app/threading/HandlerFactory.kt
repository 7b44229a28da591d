/*
 * Creates Android Handlers, optionally asynchronous ones, and exposes a main-thread dispatcher
 * built on an async handler for the main looper.
 */
package app.threading

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

abstract class HandlerFactory {
    companion object {
        @Volatile
        private var choreographer: Choreographer? = null
        @JvmField
        val mainDispatcher: HandlerDispatcher? = runCatching { HandlerContext(createHandler(Looper.getMainLooper(), true)) }.getOrNull()
        @JvmStatic
        fun createHandler(looper: Looper, async: Boolean): Handler = if (async) {
            // From API 28 the static createAsync factory is called by reflection. Older levels
            // instead try the constructor that takes an async flag, passing a null callback and
            // true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
            else try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                ).newInstance(looper, null, true) }
                catch (e: NoSuchMethodException) { // no async constructor available, fall back to a plain handler
                    Handler(looper) }
        } else Handler(looper)
    }
}

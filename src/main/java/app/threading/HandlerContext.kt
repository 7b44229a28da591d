/*
 * Adapts an android Handler into a coroutine dispatcher. Each dispatched block is posted to the
 * handler's message queue, and a refused post falls back to IO so the coroutine can complete
 * cancelled.
 */
package app.threading

import android.os.Handler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/** Posts every dispatched block to the handler, so it runs on the handler's looper thread. */
class HandlerContext(private val handler: Handler) : HandlerDispatcher() {

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // post returns false when the message queue refuses the block.
        if (!handler.post(block)) {
            // The looper is quitting and drops the block: the coroutine is cancelled and resumed
            // on another thread, so it can finish instead of hanging.
            context.cancel(CancellationException("The handler of dispatcher $this was closed"))
            Dispatchers.IO.dispatch(context, block)
        }
    }

    /**
     * Named after the handler, and this name is what appears in the cancellation message above.
     */
    override fun toString(): String = handler.toString()
}

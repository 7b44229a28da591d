/*
 * Posts work through a handler from HandlerFactory.createHandler and through
 * HandlerFactory.mainDispatcher. It checks that both tasks run only when the main looper runs, and
 * that they run on it.
 */
package app.threading;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.EmptyCoroutineContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HandlerFactoryTest {

    @Test
    public void handlerAndDispatcherRunPostedWorkOnTheMainLooper() {
        List<Looper> ran = new ArrayList<>();
        HandlerFactory.createHandler(Looper.getMainLooper(), true).post(() -> ran.add(Looper.myLooper()));
        HandlerFactory.mainDispatcher.dispatch(EmptyCoroutineContext.INSTANCE, () -> ran.add(Looper.myLooper()));
        // Nothing has run at post time, because Robolectric keeps the posted work queued until the
        // looper is idled.
        assertTrue(ran.isEmpty());
        // Idling the main looper runs both tasks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ran.size());
        // Each task records the looper it ran on, and both must be the main one.
        assertTrue(ran.get(0) == Looper.getMainLooper() && ran.get(1) == Looper.getMainLooper());
    }
}

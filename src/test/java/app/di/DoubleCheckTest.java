/*
 * Checks DoubleCheck.provider. The wrapped delegate runs once and its result is reused. A delegate
 * that re-enters its own provider and gets a different value is rejected.
 */
package app.di;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

public class DoubleCheckTest {

    @Test
    public void givesTheDelegatesValueOnce() {
        AtomicInteger calls = new AtomicInteger();
        Provider once = DoubleCheck.provider(() -> "value " + calls.incrementAndGet());
        assertEquals("value 1", once.get());
        assertSame(once.get(), once.get());
        assertEquals(1, calls.get());
    }

    @Test
    public void rejectsARecursiveDifferentResult() {
        Provider[] self = new Provider[1];
        AtomicInteger calls = new AtomicInteger();
        // Trace: call 1 re-enters get, call 2 returns "inner", and the outer call then returns
        // "inner!", a second, different result for the same provider, so get throws.
        self[0] = DoubleCheck.provider(() -> calls.incrementAndGet() == 1 ? self[0].get() + "!" : "inner");
        assertThrows(IllegalStateException.class, self[0]::get);
    }
}

/*
 * Checks that ByteCounterStream counts the bytes written and rejects out-of-range array slices
 * without counting them.
 */
package app.stream;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

public class ByteCounterStreamTest {

    @Test
    public void countsAndRejectsABadRange() throws Exception {
        ByteCounterStream out = new ByteCounterStream();
        out.write(7);
        out.write(new byte[5]);
        out.write(new byte[10], 2, 4);
        // 1 + 5 + 4 = 10, because the slice counts its length, not the array's.
        assertEquals(10, out.getCount());
        assertThrows(IndexOutOfBoundsException.class, () -> out.write(new byte[10], 8, 4));
        // 1 + Integer.MAX_VALUE overflows int, yet the write must still be rejected.
        assertThrows(IndexOutOfBoundsException.class, () -> out.write(new byte[10], 1, Integer.MAX_VALUE));
        assertEquals(10, out.getCount());
    }
}

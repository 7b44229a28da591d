/*
 * Checks that PostDateFormats picks a format for each shape of time the forum prints and reads it
 * in UTC+8.
 */
package app.forum2;

import org.junit.Test;

import java.text.ParsePosition;


import static org.junit.Assert.assertEquals;

/** The times the forum prints, in Hong Kong time (UTC+8). */
public class PostDateFormatsTest {

    private static long parse(String text) {
        // formatFor picks the format from the shape of the text, and parsing starts at position 0.
        return PostDateFormats.formatFor(text).parse(text, new ParsePosition(0)).getTime();
    }

    @Test
    public void formatsTheForumPrints() {
        // 2024-03-02 06:45:00 UTC
        assertEquals(1709361900000L, parse("2024-3-2 14:45"));
        assertEquals(1709361930000L, parse("2024-3-2 14:45:30"));
        // A single hour digit still parses: 1:45 is 13 hours before 14:45, which is 46800000 ms
        // less.
        assertEquals(1709315100000L, parse("2024-3-2 1:45"));
        // 2024-03-01 16:00 UTC
        assertEquals(1709308800000L, parse("2024-3-2"));
    }
}

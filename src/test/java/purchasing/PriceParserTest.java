/*
 * Checks that grouping commas are dropped ("US$1,234.50" gives 1234.5) and that text with no
 * number returns the given default.
 */
package purchasing;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PriceParserTest {

    @Test
    public void dropsGroupingCommasAndFallsBackWithoutANumber() {
        assertEquals(1234.5, PriceParser.parsePrice("US$1,234.50", 44.0), 0.0);
        assertEquals(44.0, PriceParser.parsePrice("免費", 44.0), 0.0);
    }
}

/*
 * Turns the text of a store price into a double with one regular-expression scan, and keeps no
 * state between calls.
 */
package purchasing;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class PriceParser {

    /**
     * Reads the amount of a store price such as "$15.00" or "US$1,234.50": the first number in
     * it, with grouping commas dropped. A price without a number gives defaultPrice.
     */
    public static double parsePrice(String price, double defaultPrice) {
        // The match must start at a digit, then takes digits and commas and an optional fraction,
        // so "US$1,234.50" matches "1,234.50", which becomes "1234.50" and returns 1234.5.
        Matcher matcher = Pattern.compile("\\d[\\d,]*(\\.\\d+)?").matcher(price);
        if (matcher.find()) {
            return Double.parseDouble(matcher.group().replace(",", ""));
        }
        return defaultPrice;
    }
}

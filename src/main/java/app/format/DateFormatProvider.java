package app.format;

import app.date.DateFormats;

/**
 * Returns the date format set chosen by the implementing class.
 */
public interface DateFormatProvider {
    DateFormats getFormat();
}

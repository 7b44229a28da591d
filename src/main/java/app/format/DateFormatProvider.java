/*
 * Declares one method that returns the PostDateFormats in use.
 */
package app.format;

import app.forum2.PostDateFormats;

public interface DateFormatProvider {
    PostDateFormats getFormat();
}

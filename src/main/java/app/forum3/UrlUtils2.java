package app.forum3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class UrlUtils2 {

    /**
     * The first group of the pattern's first match in the link, e.g. "123" for
     * "space.php?uid=123" with "space.php\\?uid=(\\d+)"; null when it does not match.
     */
    public static String extractUid(String href, Pattern pattern) {
        if (href == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(href);
        return matcher.find() ? matcher.group(1) : null;
    }
}

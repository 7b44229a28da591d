package app.forum3;

import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * An object containing helper functions for working with HKEPC URLs.
 */
public final class UrlUtils {

    /**
     * find() is unanchored, so a match anywhere in the URL counts, e.g. a
     * ".hkepc.net/forum/smilies/" part inside a longer URL.
     */
    private static final Pattern imagePattern = Pattern.compile(".*\\.hkepc\\.(com|net)/forum/(images/|smilies/|common/back\\.gif)");

    private UrlUtils() {}

    /**
     * Add the scheme to a possibly no-scheme URL.
     */
    public static String withScheme(String url) {
        // Only scheme-relative URLs gain "https:". A null URL or any other URL is returned
        // unchanged.
        if (url != null && url.startsWith("//")) {
            return "https:" + url;
        }
        return url;
    }

    /**
     * Whether the URL points to one of the forum's own images, smilies or the back button.
     */
    public static boolean isImageUrl(String url) {
        return imagePattern.matcher(url).find();
    }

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

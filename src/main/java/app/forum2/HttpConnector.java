/*
 * Wraps jsoup requests to the forum. fetch and post build the request through connect, which sets
 * the timeout and copies the stored cookies. execute then runs it, merges the cookies the response
 * sets into the shared EpcData, and keeps either the parsed document or an HttpException.
 * connect's copy and keepCookies' merge both lock HttpConnector.class, so no request reads the
 * cookie map while another request merges into it.
 */
package app.forum2;

import android.content.Context;
import android.preference.PreferenceManager;

import com.evnelio.epc.App;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.UnsupportedMimeTypeException;
import org.jsoup.nodes.Document;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.core.AppPreferences;
import app.model.EpcData;
import app.util.AppLog;
import exception.HttpException;

/**
 * One request to the forum and its parsed page, or the error that stopped it. Requests carry the
 * session cookies kept in the EpcData, and the cookies the forum sets are kept there and saved.
 * URLs are written against FORUM_URL and sent to getBaseUrl(), the forum address setting.
 */
public class HttpConnector {

    public static final String FORUM_URL = "https://www.hkepc.com/forum/";

    /**
     * After execute, only one of document and error is set.
     */
    private Document document;

    private HttpException error;

    private HttpConnector() {
    }

    /**
     * The forum address setting, FORUM_URL unless changed (a run against a local server sets it).
     */
    public static String getBaseUrl() {
        Context context = App.getInstance();
        // With no application instance, the fixed address is used and no preference is read.
        if (context == null) {
            return FORUM_URL;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_forum_url", FORUM_URL);
    }

    /**
     * Moves a URL under FORUM_URL to the same path under getBaseUrl(); other URLs stay as they are.
     */
    public static String toBaseUrl(String url) {
        if (url != null && url.startsWith(FORUM_URL)) {
            // Example: FORUM_URL + "pm.php" becomes getBaseUrl() + "pm.php", so the setting must
            // end with "/" as FORUM_URL does.
            return getBaseUrl() + url.substring(FORUM_URL.length());
        }
        return url;
    }

    /**
     * A request to the URL with the timeout and the session cookies set, for callers that execute
     * it themselves. Cookies it receives are not kept.
     */
    public static Connection connect(String url) {
        Connection connection = Jsoup.connect(toBaseUrl(url));
        // The timeout setting is in milliseconds
        connection.timeout(AppPreferences.getInstance(App.getInstance()).getTimeout());
        EpcData data = App.getEpcData();
        // Copied under the same lock as keepCookies, so a merge on another thread cannot change
        // the map mid-copy.
        synchronized (HttpConnector.class) {
            if (data.getCookies() != null) {
                connection.cookies(new HashMap<String, String>(data.getCookies()));
            }
        }
        return connection;
    }

    public static HttpConnector fetch(String url) {
        return execute(connect(url).method(Connection.Method.GET));
    }

    public static HttpConnector post(String url, Map<String, String> data) {
        return execute(connect(url).method(Connection.Method.POST).data(data));
    }

    private static HttpConnector execute(Connection connection) {
        HttpConnector result = new HttpConnector();
        Connection.Response response;
        try {
            // With HTTP errors ignored, a 4xx or 5xx response comes back instead of throwing, so
            // its cookies are still kept and its status becomes an error below.
            response = connection.ignoreHttpErrors(true).execute();
        } catch (UnsupportedMimeTypeException e) {
            // UnsupportedMimeTypeException is an IOException, so it is caught first; a response
            // jsoup cannot parse by type becomes a parse failure.
            result.error = new HttpException(HttpException.ErrorType.PARSE_FAILED, e.getMessage(), e);
            return result;
        } catch (IOException e) {
            AppLog.log("Request failed: " + e);
            // String.valueOf turns a missing message into "null" rather than passing null on.
            result.error = new HttpException(HttpException.ErrorType.HTTP_FAILED, String.valueOf(e.getMessage()), e);
            return result;
        }

        // An error page may still set or clear cookies
        keepCookies(response.cookies());

        int status = response.statusCode();
        if (status >= 400) {
            // E.g. 404 gives HTTP_404, while 500 gives HTTP_STATUS with "500 <status message>:
            // <url>".
            HttpException.ErrorType type = status == 404 ? HttpException.ErrorType.HTTP_404 : HttpException.ErrorType.HTTP_STATUS;
            result.error = new HttpException(type, status + " " + response.statusMessage() + ": " + response.url(), null);
            return result;
        }

        try {
            // A body that fails to parse leaves the document null and sets the error.
            result.document = response.parse();
        } catch (IOException e) {
            result.error = new HttpException(HttpException.ErrorType.PARSE_FAILED, String.valueOf(e.getMessage()), e);
        }
        return result;
    }

    /**
     * Merges the received cookies into the EpcData and saves it when one changed. A cookie set to
     * an empty value or "deleted" is being removed by the forum, and is dropped.
     */
    private static synchronized void keepCookies(Map<String, String> received) {
        // Nothing received means nothing changed and nothing is saved.
        if (received.isEmpty()) {
            return;
        }
        EpcData data = App.getEpcData();
        Map<String, String> cookies = data.getCookies();
        if (cookies == null) {
            // The new map is attached before the loop, so it stays on the EpcData even if no
            // cookie ends up in it.
            cookies = new HashMap<String, String>();
            data.setCookies(cookies);
        }
        boolean changed = false;
        for (Map.Entry<String, String> cookie : received.entrySet()) {
            String value = cookie.getValue();
            if (value.isEmpty() || value.equals("deleted")) {
                // Removing a cookie that is not held changes nothing and does not cause a save.
                changed |= cookies.remove(cookie.getKey()) != null;
            } else if (!value.equals(cookies.get(cookie.getKey()))) {
                // An equal value is skipped, so a response that repeats known cookies causes no
                // write.
                cookies.put(cookie.getKey(), value);
                changed = true;
            }
        }
        if (changed) {
            // Saves the whole EpcData while still holding the class lock.
            AppPreferences.getInstance(App.getInstance()).setEpcData(data);
        }
    }

    /**
     * The parsed page, or null when the request failed.
     */
    public Document getDocument() {
        return document;
    }

    /**
     * Why the request failed, or null.
     */
    public HttpException getError() {
        return error;
    }
}

/*
 * Adds a thread to the user's followed list or removes it through the forum's ajax endpoint, and
 * returns a message for display. Both requests take the text of the first root element in the
 * response and pass it to resolveDialogUrl. That method returns the first quoted argument of a
 * showDialog call when one is present, and the raw text otherwise. With no document, the
 * connector's error description is returned, or "Error" when there is none.
 * normalizeFavoriteMessage cuts three known response texts down to their leading sentence.
 */
package app.forum2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;

import org.jsoup.select.Elements;
import app.util.AppLog;

public abstract class ForumFavorites {
    /**
     * Example: tid 123 requests the add action with tid=123 and inajax=1; the reply's root element
     * holds the message.
     */
    public static String addAttention(long tid) {
        String url = String.format("https://www.hkepc.com/forum/my.php?item=attention&action=add&tid=%1$s&inajax=1&ajaxtarget=favorite_msg", tid);
        HttpConnector connector = HttpConnector.fetch(url);
        Element doc = connector.getDocument();
        // Stays "Error" when a document arrives without a root element.
        String msg = "Error";
        if (doc != null) {
            Elements divElements = doc.select("root");
            if (divElements != null && !divElements.isEmpty()) {
                msg = resolveDialogUrl(divElements.get(0).text());
            }
        } else {
            AppLog.log("Doc is null");
            if (connector.getError() != null) {
                msg = connector.getError().getDescription();
            }
        }
       return msg;
    }

    /**
     * Each known prefix is returned without its trailing punctuation or br markup; any other text
     * is returned unchanged. msg must not be null.
     */
    public static String normalizeFavoriteMessage(String msg) {
        if (msg.startsWith("指定主題已成功加入到關注列表中")) {
            return "指定主題已成功加入到關注列表中";
        }
        if (msg.startsWith("您正在關注這個主題<br />")) {
            return "您正在關注這個主題";
        }
        if (msg.startsWith("已取消對此主題的關注。")) {
            return "已取消對此主題的關注";
        }
        return msg;
    }

    public static String resolveDialogUrl(String rawMessage) {
        if (rawMessage.contains("showDialog")) {
            return extractDialogUrl(rawMessage);
        }
        return rawMessage;
    }

    public static String extractDialogUrl(String rawMessage) {
        // Captures the first single-quoted argument, e.g. showDialog('Done', 'x') yields Done;
        // returns "" when no quoted first argument followed by a comma is found.
        Pattern pattern = Pattern.compile("showDialog\\('([^']+)',");
        Matcher matcher = pattern.matcher(rawMessage);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "";
    }

    /**
     * Same flow as addAttention, with action=remove.
     */
    public static String removeAttention(long tid) {
        String url = String.format("https://www.hkepc.com/forum/my.php?item=attention&action=remove&tid=%1$s&inajax=1&ajaxtarget=favorite_msg", tid);
        HttpConnector connector = HttpConnector.fetch(url);
        Element doc = connector.getDocument();
        String msg = "Error";
        if (doc != null) {
            Elements divElements = doc.select("root");
            if (divElements != null && !divElements.isEmpty()) {
                msg = resolveDialogUrl(divElements.get(0).text());
            }
        } else {
            AppLog.log("Doc is null");
            if (connector.getError() != null) {
                msg = connector.getError().getDescription();
            }
        }
        return msg;
    }
}

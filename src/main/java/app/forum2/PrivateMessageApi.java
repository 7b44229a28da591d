/*
 * Reads the forum's private message pages into PrivateMessage lists. getMessages and
 * getConversation differ only in URL, timing label and whether message bodies keep their HTML.
 * fetchMessages does the timed fetch, reads errors and the user menu through
 * ThreadRepository.readPage, then parses each row.
 */
package app.forum2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.forum3.CommonUtils;
import app.forum3.UrlUtils;
import app.model.PrivateMessage;

public abstract class PrivateMessageApi {
    /**
     * The private message list: one row a correspondent, with the latest message.
     */
    public static ResultPage<PrivateMessage> getMessages(int page) {
        // page is formatted into the URL as given.
        return fetchMessages(String.format("https://www.hkepc.com/forum/pm.php?filter=privatepm&page=%1$s", page), "PrivateMessage", false);
    }

    /**
     * Every message exchanged with one user, oldest first, on one page.
     */
    public static ResultPage<PrivateMessage> getConversation(String uid) {
        // No page number is sent, so only the first page is read.
        return fetchMessages(String.format("https://www.hkepc.com/forum/pm.php?uid=%1$s&filter=privatepm&daterange=5", uid), "Conversation", true);
    }

    /**
     * Reads the ul.pm_list rows: the user named in p.cite (the correspondent in the list, the
     * author in a conversation) with the uid of that link, the time text, the avatar and the
     * message: HTML for a conversation, whose adapter renders it; plain text for the list, whose
     * adapter shows it as it is.
     */
    private static ResultPage<PrivateMessage> fetchMessages(String url, String category, boolean html) {
        HttpConnector connector = ThreadRepository.fetchTimed(url, category);

        List<PrivateMessage> messages = new ArrayList<>();
        ResultPage<PrivateMessage> result = new ResultPage<>(messages);
        // On a failed fetch, readPage has set the error and limit 10, and the empty result is
        // returned as it is.
        Document doc = ThreadRepository.readPage(connector, result);
        if (doc == null) {
            return result;
        }

        // 10 when a next-page link exists, else 1, the same rule as for thread lists.
        result.setLimit(doc.select("div.pages a.next").size() > 0 ? 10 : 1);

        // Compiled once a call and reused for every row.
        Pattern idPattern = Pattern.compile("pm_(\\d+)");
        Pattern uidPattern = Pattern.compile("space.php\\?uid=(\\d+)");
        for (Element li : doc.select("ul.pm_list li")) {
            Element user = li.select("p.cite cite a").first();
            // Rows without a user link are skipped.
            if (user != null) {
                PrivateMessage message = new PrivateMessage();
                Matcher idMatcher = idPattern.matcher(li.id());
                // A row id such as "pm_123" gives 123; an id without that form, or a number
                // parseLongOr rejects, gives 0.
                message.setId(idMatcher.find() ? CommonUtils.parseLongOr(idMatcher.group(1), 0L) : 0L);
                message.setUserName(user.text());
                // uidPattern picks the uid out of space.php links; UrlUtils does the extraction.
                message.setAuthorUid(UrlUtils.extractUid(user.attr("href"), uidPattern));
                message.setDateText(li.select("p.cite em").text());
                // The avatar src may be relative, so it is made absolute; a row without one passes
                // an empty string.
                message.setAvatarUrl(CommonUtils.toAbsoluteUrl(li.select("a.avatar img").attr("src")));
                Element summary = li.select("div.summary").first();
                // A row without a summary div gets an empty message rather than null.
                message.setMessage(summary == null ? "" : html ? summary.html() : summary.text());
                messages.add(message);
            }
        }
        return result;
    }
}

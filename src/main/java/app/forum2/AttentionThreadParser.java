/*
 * Fetches one page of the user's followed-threads list, times the request for the event log and
 * turns each table row that has a tid link into a ThreadItem. fetchAttentionThreads does the
 * network call and row parsing, then hands each new item and its row to parseLastPostTime, which
 * fills in the link text and update time from the last-post cell. The returned page carries the
 * items, the last breadcrumb segment as navigation, a limit of 10 when a next-page link exists and
 * 1 otherwise, and any connector error.
 */
package app.forum2;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.forum3.CommonUtils;
import app.forum3.EventLogger;
import app.forum3.UserMenuParser;
import org.jsoup.select.Elements;
import app.model.ThreadInfo;
import app.model.ThreadItem;

public abstract class AttentionThreadParser {
    public static ResultPage fetchAttentionThreads(int page) {
        String url = String.format("https://www.hkepc.com/forum/my.php?item=attention&type=thread&page=%1$s", page);
        Calendar startCal = Calendar.getInstance();
        HttpConnector connector = HttpConnector.fetch(url);
        Calendar current = Calendar.getInstance();
        // Elapsed milliseconds around the blocking fetch call only; parsing time is not included.
        long diff = current.getTime().getTime() - startCal.getTime().getTime();
        EventLogger.logEvent("network", diff, "AttentionThread", null);

        List<ThreadItem> threads = new ArrayList();
        String navTitle = null;
        int limit = 0;
        Document doc = connector.getDocument();

        if (doc != null) {
            UserMenuParser.parseUserMenu(doc);

            Pattern tidPattern = Pattern.compile("tid=(\\d+)");
            Elements trList = doc.select("table.datatable tbody tr");

            // The breadcrumb is split on the » separator and the last segment is kept; with no
            // breadcrumb the text is empty, split yields one empty element, and navTitle becomes
            // an empty string.
            String[] parts = doc.select("div#nav").text().split(" » ");
            navTitle = parts[parts.length - 1].trim();

            // 0 means a next link exists and 1 means this is the last page; the value is mapped to
            // 10 or 1 when the result is built.
            limit = doc.select("div.pages a.next").size() > 0 ? 0 : 1;
            if (doc.select("div.pages strong").first() != null) {
                doc.select("div.pages strong").first().text();
            }

            for (Element tr : trList) {
                Element th = tr.select("th").first();
                String subject = th.text();
                String lastPostTime = tr.select("td.lastpost em a").text();
                String lastPostBy = tr.select("td.lastpost cite").text();
                String forumName = tr.select("td.forum").text();
                String viewCount = "0";
                String replyCount = "0";
                // Views and replies stay "0" unless at least two td.nums cells exist; the second
                // cell is views and the first is replies.
                if (tr.select("td.nums").size() > 1) {
                    viewCount = tr.select("td.nums").get(1).text();
                    replyCount = tr.select("td.nums").get(0).text();
                }
                String pageCount = "1";
                // The last page link in the subject cell gives the page count, e.g. links 1 2 3
                // give "3"; with no links it stays "1".
                if (tr.select("th.subject span.threadpages a").last() != null) {
                    pageCount = tr.select("th.subject span.threadpages a").last().text();
                }
                Matcher tidMatcher = tidPattern.matcher(th.select("a").attr("href"));

                // Rows whose subject link has no tid=digits are skipped, so header or empty rows
                // add no item.
                if (tidMatcher.find()) {
                    // Non-numeric text falls back to 0 for the tid, 1 for the page count and 0 for
                    // replies.
                    long tid = CommonUtils.parseLongOr(tidMatcher.group(1), 0L);
                    int pageC = CommonUtils.parseIntOr(pageCount, 1);
                    ThreadItem threadItem = new ThreadItem(tid, subject, "-", viewCount, lastPostTime, -1, pageC);
                    threadItem.setCaption(lastPostBy);
                    threadItem.setSummary(forumName);
                    // The requested page number is stored as the item's status.
                    threadItem.setStatus(page);
                    threadItem.setReplyCount(CommonUtils.parseIntOr(replyCount, 0));
                    threads.add(threadItem);

                    // Runs after the add, so the listed item is the same object that receives the
                    // link and update time.
                    parseLastPostTime(threadItem, tr);
                }
            }
        }
        ResultPage result = new ResultPage(threads);
        result.setLimit(limit == 0?10:1);
        result.setNavigation(navTitle);
        if (connector.getError() != null) {
            result.setError(connector.getError());
        }

        return result;
    }



    /**
     * If the last-post em has a span, the span's title is the date to parse and its text becomes
     * the link; otherwise the em text serves as both. The chosen text is parsed from position 0
     * with the format PostDateFormats picks for it, and the resulting milliseconds become the
     * update time. With no em, nothing is set.
     */
    public static void parseLastPostTime(ThreadInfo threadInfo, Element tr) {
        String pattern = null;
        Element lastPostTime;
        String postTime = null;

        lastPostTime = tr.select("td.lastpost em").first();
        if (lastPostTime != null) {
            Element lastPostSpan = lastPostTime.select("span").first();
            if (lastPostSpan != null) {
                pattern = lastPostSpan.attr("title");
                postTime = lastPostSpan.text();
                threadInfo.setLink(postTime);
            } else {
                postTime = lastPostTime.text();
                pattern = postTime;
                threadInfo.setLink(postTime);
            }
        }
        if (pattern != null) {
            try {
                // An IllegalArgumentException is printed and leaves the update time unset.
                threadInfo.setUpdateTime(PostDateFormats.formatFor(pattern).parse(pattern, new ParsePosition(0)).getTime());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

}

/*
 * Fetches and parses the forum's thread tables. Every fetch goes through fetchTimed, which logs
 * the request time, and readPage, which reads the user menu and any page error. readThreadRows
 * then takes the title, the page limit and one ThreadInfo per table row through parseThreadRow.
 * fetchThreads also adds the forum's order and type filter to the URL, stores the thread types
 * found on the page in the Forum, and fills each thread from the forum and the read history.
 */
package app.forum2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import app.data.AppDatabase;
import app.forum3.CommonUtils;
import app.forum3.EventLogger;
import app.forum3.UserMenuParser;
import app.model.Forum;
import app.model.ThreadInfo;
import exception.ErrorMessage;

public abstract class ThreadRepository {
    /**
     * hideSticky drops sticky rows before the result is returned; db supplies the visit times.
     */
    public static ResultPage<ThreadInfo> fetchThreads(String urlFormat, Forum forum, int page, AppDatabase db, boolean hideSticky) {
        // The format takes the forum id and the page; the post order and the thread type filter
        // are appended, e.g. "...fid=4&page=1&orderby=dateline&filter=type&typeid=2".
        String url = String.format(urlFormat, forum.getForumId(), page);
        if (forum.getPostOrder() != null) {
            url += "&orderby=" + forum.getPostOrder();
        }
        if (forum.getThreadType() != null) {
            url += "&filter=type&typeid=" + forum.getThreadType();
        }
        HttpConnector connector = fetchTimed(url, "ForumThread");
        Document doc = connector.getDocument();
        if (doc != null) {
            readThreadTypes(doc, forum);
        }
        // readThreadRows calls readPage on the same connector, so a failed fetch still gives a
        // result with its error and no rows.
        ResultPage<ThreadInfo> result = readThreadRows(connector, page, hideSticky);
        // Each row's summary becomes the forum name, replacing the td.forum text parseThreadRow
        // stored; db is queried once per row.
        for (ThreadInfo thread : result.getItems()) {
            // forumId is left at 0: the thread screens keep the furthest floor read there.
            thread.setSummary(forum.getName());
            // The visit time in history, -1 for a thread never read.
            thread.setLastPostId(db.getThreadDao().getVisitTime(thread));
        }
        return result;
    }

    /**
     * The threads the logged-in user started, as the forum lists them on my.php.
     */
    public static ResultPage<ThreadInfo> fetchUserThreads(int page) {
        String url = String.format("https://www.hkepc.com/forum/my.php?item=threads&page=%1$s", page);
        return ThreadRepository.fetchThreadRows(url, page, "UserThread");
    }

    /**
     * A page of thread rows that name their own forums (newest, search, my threads).
     */
    static ResultPage<ThreadInfo> fetchThreadRows(String url, int page, String label) {
        // These rows keep the forum name from their own td.forum cell, and sticky rows are never
        // hidden.
        return readThreadRows(fetchTimed(url, label), page, false);
    }

    /**
     * The fetched page, with its user menu read and a page error, such as an unknown forum or a
     * logged-out user, set on the result. Null when the request failed: the result then has the
     * connector's error and limit 10.
     */
    static Document readPage(HttpConnector connector, ResultPage<?> result) {
        Document doc = connector.getDocument();
        if (doc == null) {
            // A failed fetch gets limit 10, the same value as a page with a next link.
            result.setLimit(10);
            result.setError(connector.getError());
            return null;
        }
        // Runs on every page that arrives, error pages included, before the error check.
        UserMenuParser.parseUserMenu(doc);
        Element errorDiv = doc.select("div.alert_error").first();
        if (errorDiv != null) {
            // The document is still returned with the error set, so callers go on to read rows
            // from an error page too.
            result.setError(new ErrorMessage(errorDiv.text()));
        }
        return doc;
    }

    /**
     * Fetches the page and logs the request time under the label.
     */
    static HttpConnector fetchTimed(String url, String label) {
        Calendar startCal = Calendar.getInstance();
        HttpConnector connector = HttpConnector.fetch(url);
        Calendar current = Calendar.getInstance();
        // Elapsed milliseconds of the request, logged whether it succeeded or not.
        long diff = current.getTime().getTime() - startCal.getTime().getTime();
        EventLogger.logEvent("network", diff, label, null);
        return connector;
    }

    /**
     * The type filter links give the forum's thread types, in order; the "all" link has no typeid
     * and is left out. A page without them keeps the forum's earlier types.
     */
    private static void readThreadTypes(Document doc, Forum forum) {
        // The selector keeps only links whose href contains "typeid=", which is how the "all" link
        // is left out.
        Elements typeLinks = doc.select("div.threadtype a[href*=typeid=]");
        if (typeLinks.size() > 0) {
            Pattern typePattern = Pattern.compile("typeid=(\\d+)");
            String[] names = new String[typeLinks.size()];
            // names and ids are parallel: entry i of each comes from the same link.
            String[] ids = new String[typeLinks.size()];
            for (int i = 0; i < typeLinks.size(); i++) {
                Matcher typeMatcher = typePattern.matcher(typeLinks.get(i).attr("href"));
                names[i] = typeLinks.get(i).text();
                // A link with "typeid=" but no digits after it gives a null id.
                ids[i] = typeMatcher.find() ? typeMatcher.group(1) : null;
            }
            forum.setThreadTypeNames(names);
            forum.setThreadTypeIds(ids);
        }
    }

    /**
     * The rows of the fetched page, sticky ones dropped when hideSticky is set; limit 10 when a
     * next page exists, else 1; the breadcrumb title; and the connector or page error.
     */
    private static ResultPage<ThreadInfo> readThreadRows(HttpConnector connector, int page, boolean hideSticky) {
        List<ThreadInfo> threads = new ArrayList<>();
        ResultPage<ThreadInfo> result = new ResultPage<>(threads);
        Document doc = readPage(connector, result);
        if (doc == null) {
            return result;
        }

        // The title is the last breadcrumb segment: "HKEPC » CPU" gives "CPU".
        String[] parts = doc.select("div#nav").text().split(" » ");
        // An empty nav div splits into one empty part, so the title is then "" and the index stays
        // in range.
        result.setNavigation(parts[parts.length - 1].trim());

        result.setLimit(doc.select("div.pages a.next").size() > 0 ? 10 : 1);

        for (Element tr : doc.select("table.datatable tbody tr")) {
            ThreadInfo thread = parseThreadRow(tr, page);
            // Rows parseThreadRow rejects are dropped here, along with sticky rows when they are
            // hidden.
            if (thread != null && !(hideSticky && thread.isSticky())) {
                threads.add(thread);
            }
        }
        return result;
    }

    /**
     * One row of a thread table (forum page, search, my threads); null when it has no thread link.
     * The thread link is the one in span#thread_N, the type tag before it ("[討論]") becomes the
     * note, a tbody#stickthread_N is sticky and a lock folder icon marks a locked thread. The
     * status is the list page the row came from.
     */
    private static ThreadInfo parseThreadRow(Element tr, int page) {
        Element link = tr.select("th span[id^=thread_] a").first();
        // A row without the link is matched against "", which fails, so it returns null like a
        // link without a tid.
        Matcher tidMatcher = Pattern.compile("tid=(\\d+)").matcher(link != null ? link.attr("href") : "");
        if (!tidMatcher.find()) {
            return null;
        }
        ThreadInfo thread = new ThreadInfo();
        // E.g. "viewthread.php?tid=123" gives 123; a number parseLongOr rejects gives 0.
        thread.setTid(CommonUtils.parseLongOr(tidMatcher.group(1), 0L));
        thread.setTitle(link.text());
        Element type = tr.select("th em").first();
        if (type != null) {
            thread.setNote(type.text());
        }
        // tr.parent() is the row's tbody; an id such as "stickthread_123" marks the row sticky.
        thread.setSticky(tr.parent().id().startsWith("stickthread_"));
        thread.setLocked(tr.select("td.folder img[src*=folder_lock]").size() > 0);
        // The last page link gives the page count; a missing or non-numeric value gives 1.
        Element lastPage = tr.select("th span.threadpages a").last();
        // E.g. a last link reading "12" gives 12 pages.
        thread.setPageCount(lastPage != null ? CommonUtils.parseIntOr(lastPage.text(), 1) : 1);
        thread.setSummary(tr.select("td.forum").text());
        thread.setCaption(tr.select("td.lastpost cite").text());
        thread.setStatus(page);
        // AttentionThreadParser reads the last post time from the same row.
        AttentionThreadParser.parseLastPostTime(thread, tr);
        return thread;
    }
}

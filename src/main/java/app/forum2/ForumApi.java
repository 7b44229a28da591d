package app.forum2;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.forum3.EventLogger;
import app.forum3.UserMenuParser;
import app.model.SearchCriteria;
import app.model.ThreadInfo;
import exception.ErrorMessage;

public abstract class ForumApi {
    /**
     * An empty keyword gives the newest threads of every forum, newest first; otherwise the
     * forum's search in the titles or the full text, as the criteria's search type says (titles
     * when unset).
     */
    public static ResultPage<ThreadInfo> getThreads(SearchCriteria criteria, int page) {
        String keyword = criteria.getKeyword();
        String url;
        if (keyword == null || keyword.trim().length() == 0) {
            url = String.format("https://www.hkepc.com/forum/search.php?srchtxt=&orderby=dateline&searchsubmit=yes&page=%1$s", page);
        } else {
            String type = criteria.getSearchType() != null ? criteria.getSearchType().getValue() : "title";
            url = String.format("https://www.hkepc.com/forum/search.php?srchtxt=%1$s&srchtype=%2$s&orderby=lastpost&searchsubmit=yes&page=%3$s",
                    Uri.encode(keyword.trim()), type, page);
        }
        Calendar startCal = Calendar.getInstance();
        HttpConnector connector = HttpConnector.fetch(url);
        Calendar current = Calendar.getInstance();
        long diff = current.getTime().getTime() - startCal.getTime().getTime();
        EventLogger.logEvent("network", diff, "Search", null);

        List<ThreadInfo> threads = new ArrayList<>();
        int limit = 0;
        ErrorMessage error = null;
        Document doc = connector.getDocument();

        if (doc != null) {
            UserMenuParser.parseUserMenu(doc);
            Element errorDiv = doc.select("div.alert_error").first();
            if (errorDiv != null) {
                error = new ErrorMessage(errorDiv.text());
            }

            // 0 means a next link exists; it becomes limit 10 below, otherwise 1.
            limit = doc.select("div.pages a.next").size() > 0 ? 0 : 1;

            // Each row names its forum (summary and forum id).
            for (Element tr : doc.select("table.datatable tbody tr")) {
                ThreadInfo thread = ThreadRepository.parseThreadRow(tr, page);
                if (thread != null) {
                    threads.add(thread);
                }
            }
        }
        ResultPage<ThreadInfo> result = new ResultPage<>(threads);
        result.setLimit(limit == 0 ? 10 : 1);
        if (connector.getError() != null) {
            result.setError(connector.getError());
        }
        if (error != null) {
            result.setError(error);
        }

        return result;
    }
}

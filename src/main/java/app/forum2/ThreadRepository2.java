package app.forum2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import app.forum3.EventLogger;
import app.forum3.UserMenuParser;
import app.model.ThreadInfo;
import exception.ErrorMessage;

public abstract class ThreadRepository2 {
    /**
     * The threads the logged-in user started, as the forum lists them on my.php.
     */
    public static ResultPage<ThreadInfo> fetchUserThreads(int page) {
        String url = String.format("https://www.hkepc.com/forum/my.php?item=threads&page=%1$s", page);
        Calendar startCal = Calendar.getInstance();
        HttpConnector connector = HttpConnector.fetch(url);
        Calendar current = Calendar.getInstance();
        long diff = current.getTime().getTime() - startCal.getTime().getTime();
        EventLogger.logEvent("network", diff, "UserThread", null);

        List<ThreadInfo> threads = new ArrayList<>();
        String navTitle = null;
        int limit = 0;
        ErrorMessage error = null;
        Document doc = connector.getDocument();

        if (doc != null) {
            UserMenuParser.parseUserMenu(doc);
            // A page error, such as a logged-out user, is kept and set after any connector error.
            Element errorDiv = doc.select("div.alert_error").first();
            if (errorDiv != null) {
                error = new ErrorMessage(errorDiv.text());
            }

            String[] parts = doc.select("div#nav").text().split(" » ");
            navTitle = parts[parts.length - 1].trim();

            // 0 means a next link exists; it becomes limit 10 below, otherwise 1.
            limit = doc.select("div.pages a.next").size() > 0 ? 0 : 1;

            for (Element tr : doc.select("table.datatable tbody tr")) {
                ThreadInfo thread = ThreadRepository.parseThreadRow(tr, page);
                if (thread != null) {
                    threads.add(thread);
                }
            }
        }
        ResultPage<ThreadInfo> result = new ResultPage<>(threads);
        result.setLimit(limit == 0 ? 10 : 1);
        result.setNavigation(navTitle);
        if (connector.getError() != null) {
            result.setError(connector.getError());
        }
        if (error != null) {
            result.setError(error);
        }

        return result;
    }
}

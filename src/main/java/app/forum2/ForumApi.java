/*
 * Builds the forum's search.php URL for a thread list and hands it to ThreadRepository, which
 * fetches and parses the rows under the "Search" timing label.
 */
package app.forum2;

import android.net.Uri;

import app.model.SearchCriteria;
import app.model.ThreadInfo;

public abstract class ForumApi {
    /**
     * An empty keyword gives the newest threads of every forum, newest first; otherwise the
     * forum's search in the titles or the full text, as the criteria's search type says (titles
     * when unset).
     */
    public static ResultPage<ThreadInfo> getThreads(SearchCriteria criteria, int page) {
        String keyword = criteria.getKeyword();
        String url;
        // A null, empty or blank keyword, e.g. "  ", takes this branch.
        if (keyword == null || keyword.trim().length() == 0) {
            url = String.format("https://www.hkepc.com/forum/search.php?srchtxt=&orderby=dateline&searchsubmit=yes&page=%1$s", page);
        } else {
            String type = criteria.getSearchType() != null ? criteria.getSearchType().getValue() : "title";
            // The keyword is trimmed and URL-encoded, so " a b " is sent as "a%20b".
            url = String.format("https://www.hkepc.com/forum/search.php?srchtxt=%1$s&srchtype=%2$s&orderby=lastpost&searchsubmit=yes&page=%3$s",
                    Uri.encode(keyword.trim()), type, page);
        }
        return ThreadRepository.fetchThreadRows(url, page, "Search");
    }
}

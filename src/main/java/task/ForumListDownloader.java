/*
 * A download call fetches the forum list page. If the page reports an error, the call logs it and
 * stops; otherwise it saves all the page's items through the forum DAO. The context, used only to
 * reach the database, is the sole state.
 */
package task;

import android.content.Context;

import app.data.AppDatabase;
import app.forum2.ForumListParser;
import app.forum2.ResultPage;
import app.logging.Logger;
import app.model.Forum;

/**
 * Fetches the forum list and stores it in the forum table. DownloadForumListJob runs it.
 */
public class ForumListDownloader {

    private Context context;

    public ForumListDownloader(Context context) {
        this.context = context;
    }

    public void download() {
        ResultPage<Forum> page = ForumListParser.fetchForumList();
        // A failed fetch leaves the stored forums as they were
        if (page.getError() != null) {
            Logger.error(page.getError());
            return;
        }
        // saveForums keeps the favourite flag of the forums already stored
        AppDatabase.getInstance(context).getForumDao().saveForums(page.getItems());
    }
}

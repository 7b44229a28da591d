/*
 * Builds an attention-list thread row from parsed columns. Only the thread id, title, forum id and
 * page count reach the inherited ThreadInfo setters, and the other arguments are dropped.
 */
package app.model;

/**
 * A thread row of the attention list. It travels in intents as its ThreadInfo part.
 */
public class ThreadItem extends ThreadInfo {

    /**
     * author, views and lastPost are not kept: the row shows the last poster (caption), the forum
     * (summary) and the last post time (link), which AttentionThreadParser sets afterwards.
     */
    public ThreadItem(long tid, String title, String author, String views, String lastPost, int forumId, int pageCount) {
        setTid(tid);
        setTitle(title);
        setForumId(forumId);
        setPageCount(pageCount);
    }
}

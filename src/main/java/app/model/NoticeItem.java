/*
 * Holds one notice entry as mutable fields that start null, 0 or false until their setters run;
 * nothing here checks or derives any value.
 */
package app.model;

/**
 * One entry of the notice list. thread is the thread its "查看" link opens; summary holds the
 * quoted text and content the remaining text of the entry.
 */
public class NoticeItem {

    /**
     * The kinds of notice an entry can be; type stays null until setType is called.
     */
    public enum NoticeType {
        REPLY, QUOTE, THREAD
    }

    private String title;
    private String time;
    private int page;
    private boolean isNew;
    private NoticeType type;
    /**
     * The notice's target thread, returned by reference, so changes made through getThread reach
     * this entry.
     */
    private ThreadInfo thread;
    private String summary;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public boolean isNew() {
        return isNew;
    }

    /**
     * Named setNew rather than setIsNew; it sets the flag that isNew reads.
     */
    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setType(NoticeType type) {
        this.type = type;
    }

    public ThreadInfo getThread() {
        return thread;
    }

    public void setThread(ThreadInfo thread) {
        this.thread = thread;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

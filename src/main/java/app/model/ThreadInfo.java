/*
 * Describes a thread and passes it between Android components as a Parcelable. fromUrl builds one
 * from a thread or findpost link, setting tid and page and, for a redirect, the post id and
 * REDIRECT type. The parcel constructor and writeToParcel share one field order ending in the
 * thread type's ordinal, so changing either side alone, or the enum's constant order, changes what
 * is read back.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import app.forum3.CommonUtils;

/**
 * A forum thread. Some fields carry more than their name: forumId is also the furthest floor read
 * (ThreadDao's post_position), lastPostId the visit time in history, createTime the post id a
 * redirect highlights, and status the page number of a row in lists.
 */
public class ThreadInfo implements Parcelable {

    public enum ThreadType {
        NORMAL, LOCK, REDIRECT
    }

    private Long tid;
    private String title;
    private int page;
    private int pageCount;
    private int forumId;
    private long lastPostId;
    private long createTime;
    private int replyCount;
    private int floor;
    private int status;
    private String note;
    private boolean locked;
    private boolean sticky;
    private String link;
    private String caption;
    private String summary;
    private long updateTime;
    /**
     * Starts as NORMAL, so only fromUrl's redirect branch or a setter changes it; it can still be
     * set to null.
     */
    private ThreadType threadType = ThreadType.NORMAL;

    public ThreadInfo() {
    }

    /**
     * Reads viewthread.php?tid=..&page=.. and redirect.php?goto=findpost&pid=..&ptid=.. links,
     * relative or absolute. The tid stays null when the link names no thread.
     */
    public static ThreadInfo fromUrl(String url) {
        ThreadInfo info = new ThreadInfo();
        Map<String, String> query = CommonUtils.parseQuery(url);
        // A link needs both ptid and pid to count as a redirect; one with ptid only falls through
        // to the tid check, e.g. redirect.php?ptid=7 leaves tid null.
        if (query.containsKey("ptid") && query.containsKey("pid")) {
            // The redirect shows the page holding the post, which is highlighted by its id
            info.setTid(CommonUtils.parseLongOr(query.get("ptid"), 0L));
            info.setCreateTime(CommonUtils.parseLongOr(query.get("pid"), 0L));
            info.setThreadType(ThreadType.REDIRECT);
        } else if (query.containsKey("tid")) {
            // E.g. viewthread.php?tid=7&page=3 gives tid 7 and page 3 with the type left NORMAL;
            // 0L is the fallback passed to parseLongOr.
            info.setTid(CommonUtils.parseLongOr(query.get("tid"), 0L));
        }
        // Page is 1 both when the link has no page parameter and as the fallback passed to
        // parseIntOr.
        info.setPage(query.containsKey("page") ? CommonUtils.parseIntOr(query.get("page"), 1) : 1);
        return info;
    }

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public long getLastPostId() {
        return lastPostId;
    }

    public void setLastPostId(long lastPostId) {
        this.lastPostId = lastPostId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public ThreadType getThreadType() {
        return threadType;
    }

    public void setThreadType(ThreadType threadType) {
        this.threadType = threadType;
    }

    protected ThreadInfo(Parcel in) {
        // readValue restores the boxed tid, including null, as writeValue stored it.
        tid = (Long) in.readValue(Long.class.getClassLoader());
        title = in.readString();
        page = in.readInt();
        pageCount = in.readInt();
        forumId = in.readInt();
        lastPostId = in.readLong();
        createTime = in.readLong();
        replyCount = in.readInt();
        floor = in.readInt();
        status = in.readInt();
        note = in.readString();
        locked = in.readInt() == 1;
        sticky = in.readInt() == 1;
        link = in.readString();
        caption = in.readString();
        summary = in.readString();
        updateTime = in.readLong();
        int type = in.readInt();
        // -1 stands for a null type and any other value indexes ThreadType.values(); reordering or
        // removing constants would change what a written ordinal reads back as.
        threadType = type < 0 ? null : ThreadType.values()[type];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue rather than writeLong, so a thread without a tid keeps its null across the
        // parcel.
        dest.writeValue(tid);
        dest.writeString(title);
        dest.writeInt(page);
        dest.writeInt(pageCount);
        dest.writeInt(forumId);
        dest.writeLong(lastPostId);
        dest.writeLong(createTime);
        dest.writeInt(replyCount);
        dest.writeInt(floor);
        dest.writeInt(status);
        dest.writeString(note);
        // locked and sticky go as 1 or 0 and are read back by comparing with 1.
        dest.writeInt(locked ? 1 : 0);
        dest.writeInt(sticky ? 1 : 0);
        dest.writeString(link);
        dest.writeString(caption);
        dest.writeString(summary);
        dest.writeLong(updateTime);
        // Written last, so the reader's final readInt is this ordinal, e.g. REDIRECT goes as 2.
        dest.writeInt(threadType == null ? -1 : threadType.ordinal());
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * A ThreadItem is read back through this creator as a plain ThreadInfo.
     */
    public static final Parcelable.Creator<ThreadInfo> CREATOR = new Parcelable.Creator<ThreadInfo>() {
        @Override
        public ThreadInfo createFromParcel(Parcel in) {
            return new ThreadInfo(in);
        }

        @Override
        public ThreadInfo[] newArray(int size) {
            return new ThreadInfo[size];
        }
    };
}

/*
 * Represents one post and moves between Android components as a Parcelable. The constructor takes
 * the values every post has, while authorId, threadId, firstPost and locked are filled later
 * through setters. The parcel constructor and writeToParcel keep one field order, and the two ids
 * are boxed Longs so a null id survives parceling.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One post of a thread page. time is the full post time and timeExtra the text shown for it;
 * page is the page the post was loaded for.
 */
public class Post implements Parcelable {

    private Long postId;
    private String authorName;
    private int floor;
    private String time;
    private String timeExtra;
    private String html;
    private int page;
    private String authorId;
    private Long threadId;
    private boolean firstPost;
    private boolean locked;

    /**
     * Sets the seven values every post has; authorId and threadId stay null, firstPost and locked
     * false.
     */
    public Post(Long postId, String authorName, int floor, String time, String timeExtra, String html, int page) {
        this.postId = postId;
        this.authorName = authorName;
        this.floor = floor;
        this.time = time;
        this.timeExtra = timeExtra;
        this.html = html;
        this.page = page;
    }

    public Long getPostId() {
        return postId;
    }

    /**
     * The forum reports a post by its post id.
     */
    public long getReportId() {
        // Unboxes postId into a long, so it throws NullPointerException when postId is null.
        return postId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public int getFloor() {
        return floor;
    }

    public String getTime() {
        return time;
    }

    public String getTimeExtra() {
        return timeExtra;
    }

    public String getHtml() {
        return html;
    }

    public int getPage() {
        return page;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setThreadId(Long threadId) {
        this.threadId = threadId;
    }

    public void setFirstPost(boolean firstPost) {
        this.firstPost = firstPost;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    protected Post(Parcel in) {
        // readValue returns the boxed Long, or null, as writeValue stored it; the cast relies on
        // that slot having held a Long.
        postId = (Long) in.readValue(Long.class.getClassLoader());
        authorName = in.readString();
        floor = in.readInt();
        time = in.readString();
        timeExtra = in.readString();
        html = in.readString();
        page = in.readInt();
        authorId = in.readString();
        threadId = (Long) in.readValue(Long.class.getClassLoader());
        // Booleans travel as ints, 1 for true, and must be read in the order they were written:
        // firstPost, then locked.
        firstPost = in.readInt() == 1;
        locked = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags the value with its type, which lets a null postId be written where
        // writeLong could not.
        dest.writeValue(postId);
        dest.writeString(authorName);
        dest.writeInt(floor);
        dest.writeString(time);
        dest.writeString(timeExtra);
        dest.writeString(html);
        dest.writeInt(page);
        dest.writeString(authorId);
        dest.writeValue(threadId);
        dest.writeInt(firstPost ? 1 : 0);
        dest.writeInt(locked ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            return new Post(in);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}

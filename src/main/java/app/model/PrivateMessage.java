package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One private message as the PM list or a conversation shows it. The field names are the ones
 * PrivateMessageAdapter reads: url holds the user's name (the other user in the list, the author
 * in a conversation), mimeType the message (plain text in the list, HTML in a conversation),
 * thumbnail the date text and path the avatar URL. authorUid is that user's uid, which opens the
 * conversation from the list.
 */
public class PrivateMessage implements Parcelable {

    private long id;
    private String url;
    private String mimeType;
    private String thumbnail;
    private String path;
    private String authorUid;

    public PrivateMessage() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAuthorUid() {
        return authorUid;
    }

    public void setAuthorUid(String authorUid) {
        this.authorUid = authorUid;
    }

    protected PrivateMessage(Parcel in) {
        id = in.readLong();
        url = in.readString();
        mimeType = in.readString();
        thumbnail = in.readString();
        path = in.readString();
        authorUid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(url);
        dest.writeString(mimeType);
        dest.writeString(thumbnail);
        dest.writeString(path);
        dest.writeString(authorUid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<PrivateMessage> CREATOR = new Parcelable.Creator<PrivateMessage>() {
        @Override
        public PrivateMessage createFromParcel(Parcel in) {
            return new PrivateMessage(in);
        }

        @Override
        public PrivateMessage[] newArray(int size) {
            return new PrivateMessage[size];
        }
    };
}

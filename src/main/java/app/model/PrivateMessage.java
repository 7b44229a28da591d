/*
 * Holds one private message and passes it between Android components as a Parcelable; every field
 * has a getter and setter and starts at 0 or null under the public constructor. The parcel
 * constructor reads the six fields in the same order writeToParcel writes them.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One private message as the PM list or a conversation shows it: userName is the other user in the
 * list and the author in a conversation, message is plain text in the list and HTML in a
 * conversation. authorUid is that user's uid, which opens the conversation from the list.
 */
public class PrivateMessage implements Parcelable {

    /**
     * A primitive long, so an unset id reads as 0 rather than null and is parceled with writeLong.
     */
    private long id;
    private String userName;
    private String message;
    private String dateText;
    private String avatarUrl;
    private String authorUid;

    public PrivateMessage() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDateText() {
        return dateText;
    }

    public void setDateText(String dateText) {
        this.dateText = dateText;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAuthorUid() {
        return authorUid;
    }

    public void setAuthorUid(String authorUid) {
        this.authorUid = authorUid;
    }

    /**
     * Field order here must mirror writeToParcel: id, userName, message, dateText, avatarUrl,
     * authorUid.
     */
    protected PrivateMessage(Parcel in) {
        id = in.readLong();
        userName = in.readString();
        message = in.readString();
        dateText = in.readString();
        avatarUrl = in.readString();
        authorUid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        // writeString accepts null, so any string field left unset comes back as null on the other
        // side.
        dest.writeString(userName);
        dest.writeString(message);
        dest.writeString(dateText);
        dest.writeString(avatarUrl);
        dest.writeString(authorUid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android rebuild a message from a parcel and allocate arrays of them.
     */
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

/*
 * Describes one forum and travels between Android components as a Parcelable. Instances come from
 * the six-argument constructor, from fromUrl, or from the no-argument constructor plus setters,
 * and getDisplayName falls back to name. The parcel constructor and writeToParcel must read and
 * write the fields in the same order, and a parent forum is written inside its child's parcel.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

import app.forum3.CommonUtils;

/**
 * A forum of the forum list. threadType is the thread type id the thread list is filtered by (null
 * for all), chosen from the forum's threadTypeIds, whose names are in threadTypeNames.
 */
public class Forum implements Parcelable {

    private int forumId;
    private String name;
    private String displayName;
    private String description;
    private String imageUrl;
    private String groupName;
    private int groupId;
    /**
     * The enclosing forum; it is written into the same parcel, so a whole chain of parents is
     * copied along with this forum.
     */
    private Forum parent;
    private String postOrder;
    private boolean favorite;
    private String navigation;
    private String threadType;
    private String[] threadTypeNames;
    private String[] threadTypeIds;

    public Forum() {
    }

    /**
     * The url is the forum's forumdisplay.php link, which fid already identifies.
     */
    public Forum(int fid, String name, String url, String group, int groupId, String description) {
        // Only fid, name, group, groupId and description are stored; displayName, imageUrl and the
        // remaining fields stay null, 0 or false.
        this.forumId = fid;
        this.name = name;
        this.groupName = group;
        this.groupId = groupId;
        this.description = description;
    }

    /**
     * Reads the fid of a forumdisplay.php?fid=.. link; the name is not known from a link.
     */
    public static Forum fromUrl(String url) {
        Forum forum = new Forum();
        // parseQuery splits the link's query string, so forumdisplay.php?fid=12 sets forumId to
        // 12; 0 is the fallback handed to parseIntOr, which receives null when the link has no
        // fid.
        Map<String, String> query = CommonUtils.parseQuery(url);
        forum.setForumId(CommonUtils.parseIntOr(query.get("fid"), 0));
        return forum;
    }

    public int getForumId() {
        return forumId;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name as listed, e.g. prefixed for a sub forum; the plain name when none was set.
     */
    public String getDisplayName() {
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public Forum getParent() {
        return parent;
    }

    public void setParent(Forum parent) {
        this.parent = parent;
    }

    public String getPostOrder() {
        return postOrder;
    }

    public void setPostOrder(String postOrder) {
        this.postOrder = postOrder;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public String getNavigation() {
        return navigation;
    }

    public void setNavigation(String navigation) {
        this.navigation = navigation;
    }

    public String getThreadType() {
        return threadType;
    }

    public void setThreadType(String threadType) {
        this.threadType = threadType;
    }

    public String[] getThreadTypeNames() {
        return threadTypeNames;
    }

    public void setThreadTypeNames(String[] threadTypeNames) {
        this.threadTypeNames = threadTypeNames;
    }

    public String[] getThreadTypeIds() {
        return threadTypeIds;
    }

    public void setThreadTypeIds(String[] threadTypeIds) {
        this.threadTypeIds = threadTypeIds;
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them; reordering either side
     * alone mixes values between fields.
     */
    protected Forum(Parcel in) {
        forumId = in.readInt();
        name = in.readString();
        displayName = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        groupName = in.readString();
        groupId = in.readInt();
        // Uses Forum's class loader to rebuild the parent, which re-enters this constructor once
        // for each level of the parent chain.
        parent = in.readParcelable(Forum.class.getClassLoader());
        postOrder = in.readString();
        // The flag travels as an int, 1 for true and 0 for false.
        favorite = in.readInt() == 1;
        navigation = in.readString();
        threadType = in.readString();
        // createStringArray gives back null when a null array was written, so unset thread type
        // lists stay null.
        threadTypeNames = in.createStringArray();
        threadTypeIds = in.createStringArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(forumId);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(groupName);
        dest.writeInt(groupId);
        // writeParcelable also records the parent's class, and a null parent is written so that
        // readParcelable returns null.
        dest.writeParcelable(parent, flags);
        dest.writeString(postOrder);
        dest.writeInt(favorite ? 1 : 0);
        dest.writeString(navigation);
        dest.writeString(threadType);
        dest.writeStringArray(threadTypeNames);
        dest.writeStringArray(threadTypeIds);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are reported.
        return 0;
    }

    /**
     * Android uses this creator to rebuild a Forum from a parcel and to size arrays of them.
     */
    public static final Parcelable.Creator<Forum> CREATOR = new Parcelable.Creator<Forum>() {
        @Override
        public Forum createFromParcel(Parcel in) {
            return new Forum(in);
        }

        @Override
        public Forum[] newArray(int size) {
            return new Forum[size];
        }
    };
}

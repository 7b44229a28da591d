/*
 * Carries a user's profile values through plain getters and setters, with no checks on any of
 * them.
 */
package app.model;

/**
 * A forum user's profile, as UserDetailFragment reads and shows it: group and regDate hold the
 * profile page's group text and registration text.
 */
public class Contact {

    private String avatarUrl;
    private String group;
    private String regDate;
    private String username;
    private String uid;

    /**
     * Leaves every field null, for callers that fill the profile field by field.
     */
    public Contact() {
    }

    /**
     * Fills only username and uid; avatarUrl, group and regDate stay null until their setters run.
     */
    public Contact(String username, String uid) {
        this.username = username;
        this.uid = uid;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}

/*
 * Keeps the session state as mutable fields that start null or false; callers fill them through
 * the setters, and the prompt flags are read through hasThreadPrompt and hasPmPrompt rather than
 * get or is methods.
 */
package app.model;

import java.util.Map;

/**
 * The forum session and what was last read from its user menu: the cookies, the user, the form
 * hash, the thread and pm prompts, and the newest notice found by the notice check. AppPreferences
 * stores it as JSON, so it keeps plain fields.
 */
public class EpcData {

    /**
     * The map passed to setCookies is stored by reference, so later changes to that map show
     * through getCookies.
     */
    private Map<String, String> cookies;
    private String username;
    private String userId;
    private String formHash;
    private boolean hasThreadPrompt;
    private boolean hasPmPrompt;
    /**
     * Text that goes with the thread and pm prompts; nothing here ties it to either flag.
     */
    private String promptText;
    private boolean hasNewNotice;
    /**
     * Together with hasNewNotice, records the newest notice the check found; the two are set
     * independently.
     */
    private String latestNotice;

    public Map<String, String> getCookies() {
        return cookies;
    }

    public void setCookies(Map<String, String> cookies) {
        this.cookies = cookies;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFormHash() {
        return formHash;
    }

    public void setFormHash(String formHash) {
        this.formHash = formHash;
    }

    public boolean hasThreadPrompt() {
        return hasThreadPrompt;
    }

    public void setHasThreadPrompt(boolean hasThreadPrompt) {
        this.hasThreadPrompt = hasThreadPrompt;
    }

    public boolean hasPmPrompt() {
        return hasPmPrompt;
    }

    public void setHasPmPrompt(boolean hasPmPrompt) {
        this.hasPmPrompt = hasPmPrompt;
    }

    public String getPromptText() {
        return promptText;
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
    }

    public void setHasNewNotice(boolean hasNewNotice) {
        this.hasNewNotice = hasNewNotice;
    }

    public String getLatestNotice() {
        return latestNotice;
    }

    public void setLatestNotice(String latestNotice) {
        this.latestNotice = latestNotice;
    }
}

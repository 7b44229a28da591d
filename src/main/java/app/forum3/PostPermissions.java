/*
 * Replies need a thread that is not locked and a logged-in user.
 */
package app.forum3;

import app.model.ThreadInfo;

public abstract class PostPermissions {
    public static boolean canReply(ThreadInfo threadInfo) {
        return threadInfo.getThreadType() != ThreadInfo.ThreadType.LOCK && CommonUtils.isLoggedIn();
    }
}

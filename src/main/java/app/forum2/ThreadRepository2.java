package app.forum2;

import app.model.ThreadInfo;

public abstract class ThreadRepository2 {
    /**
     * The threads the logged-in user started, as the forum lists them on my.php.
     */
    public static ResultPage<ThreadInfo> fetchUserThreads(int page) {
        String url = String.format("https://www.hkepc.com/forum/my.php?item=threads&page=%1$s", page);
        return ThreadRepository.fetchThreadRows(url, page, "UserThread");
    }
}

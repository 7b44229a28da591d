/*
 * Feeds fromUrl relative, absolute and redirect thread links. It checks the tid, page and thread
 * type read from their query strings.
 */
package app.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The thread links the forum prints, as the notices, posts and lists hand them to fromUrl. */
public class ThreadInfoTest {

    @Test
    public void viewthreadLinksGiveTidAndPage() {
        // page=2 sets the page, not the encoded page inside extra, and the #pid105 anchor is
        // ignored.
        ThreadInfo info = ThreadInfo.fromUrl("viewthread.php?tid=1&extra=page%3D1&page=2#pid105");
        assertEquals(Long.valueOf(1), info.getTid());
        assertEquals(2, info.getPage());
        assertEquals(ThreadInfo.ThreadType.NORMAL, info.getThreadType());

        info = ThreadInfo.fromUrl("https://www.hkepc.com/forum/viewthread.php?tid=42");
        assertEquals(Long.valueOf(42), info.getTid());
        // Without a page parameter the page is 1.
        assertEquals(1, info.getPage());

        // A forum link has no tid, so getTid is null.
        assertNull(ThreadInfo.fromUrl("forumdisplay.php?fid=4&page=2").getTid());
    }

    @Test
    public void redirectLinksGiveThreadAndHighlightedPost() {
        ThreadInfo info = ThreadInfo.fromUrl("redirect.php?goto=findpost&pid=105&ptid=1");
        assertEquals(Long.valueOf(1), info.getTid());
        // ptid gives the tid, and the findpost pid 105 is kept in getCreateTime.
        assertEquals(105, info.getCreateTime());
        assertEquals(ThreadInfo.ThreadType.REDIRECT, info.getThreadType());

        // The last-post link names the thread by tid and opens it normally
        info = ThreadInfo.fromUrl("redirect.php?tid=3&goto=lastpost#lastpost");
        assertEquals(Long.valueOf(3), info.getTid());
        assertEquals(ThreadInfo.ThreadType.NORMAL, info.getThreadType());
    }
}

/*
 * Calls the forum fetchers and parsers directly against the local forum server that
 * ForumTestSupport starts once per class. Each test checks the ids, names, times and texts parsed
 * from the seeded pages. Tests that need a member's view first log in through the login screen.
 * The rest fetch as a guest, and one adds a post to the server's data before fetching.
 */
package app.forum2;

import com.evnelio.epc.ForumTestSupport;
import com.evnelio.epc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import app.data.AppDatabase;
import app.forum3.CommonUtils;
import app.model.Forum;
import app.model.NoticeItem;
import app.model.Post;
import app.model.PrivateMessage;
import app.model.SearchCriteria;
import app.model.ThreadInfo;
import app.model.ThreadItem;
import stubs.forum.ForumData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The parsers and fetchers against the stand-in forum's seeded data. */
@RunWith(RobolectricTestRunner.class)
public class ForumFetchTest extends ForumTestSupport {

    /**
     * Resolves string resources, mostly the URL formats handed to the parsers.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Checks the page has no error first, so a failed fetch fails here instead of showing up as a
     * wrong list of tids.
     */
    private static List<Long> tids(ResultPage<? extends ThreadInfo> page) {
        assertNull(page.getError());
        return page.getItems().stream().map(ThreadInfo::getTid).collect(Collectors.toList());
    }

    @Test
    public void forumListHasGroupsSubForumAndIcons() {
        ResultPage<Forum> page = ForumListParser.fetchForumList();
        List<Forum> forums = page.getItems();
        // Groups and sub-forums come back as one flat list, in page order.
        assertEquals(Arrays.asList(4, 5, 6, 10, 11), forums.stream().map(Forum::getForumId).collect(Collectors.toList()));
        assertEquals("電腦硬件", forums.get(0).getGroupName());
        // Index 3 is forum 10, which belongs to group 2.
        assertEquals(2, forums.get(3).getGroupId());
        // Index 1 is forum 5, whose parent is forum 4.
        assertEquals(4, forums.get(1).getParent().getForumId());
        // Icon paths are resolved against the server base.
        assertEquals(base + "images/forum/forum_6.png", forums.get(2).getImageUrl());
    }

    @Test
    public void threadOfTwoPagesGivesItsPosts() {
        ThreadInfo thread = ThreadInfo.fromUrl("viewthread.php?tid=1");
        PostPage page = ForumPostParser.parsePosts(String.format(string(R.string.url_format_post), 1, 1), thread, 1, false);
        assertNull(page.getError());
        List<Post> posts = page.getItems();
        assertEquals(4, posts.size());
        // This 2 matches the two pages that the redirect fetch below reports through getLastPage.
        assertEquals(2, page.getLimit());
        assertEquals(4, page.getPage()); // the forum id, from the breadcrumb
        assertEquals("Ryzen 9 9950X 實測心得", page.getNavigation());
        Post first = posts.get(0);
        assertEquals(Long.valueOf(101), first.getPostId());
        assertEquals("alice", first.getAuthorName());
        assertEquals("1", first.getAuthorId());
        assertEquals("2024-3-1 10:00", first.getTime());
        // A link to another thread keeps its absolute forum address.
        assertTrue(first.getHtml(), first.getHtml().contains("\"https://www.hkepc.com/forum/viewthread.php?tid=2\""));
        // Attachment images are addressed under the server base.
        assertTrue(first.getHtml(), first.getHtml().contains("src=\"" + base + "attachments/"));
        // The second post quotes another one, and its floor is 2.
        assertTrue(posts.get(1).getHtml().contains("blockquote"));
        assertEquals(2, posts.get(1).getFloor());

        // A redirect to post 105 lands on the second page
        ThreadInfo redirect = ThreadInfo.fromUrl("redirect.php?goto=findpost&pid=105&ptid=1");
        // Passing page -1 leaves the page to the redirect, which lands on page 2 with post 105
        // first.
        page = ForumPostParser.parsePosts(String.format(string(R.string.url_format_post_redirect_highlight), 1, 105), redirect, -1, true);
        assertEquals(2, page.getLastPage());
        assertEquals(Long.valueOf(105), ((Post) page.getItems().get(0)).getPostId());
    }

    @Test
    public void aGuestsPostHasItsNameWithoutAUid() {
        ForumData.Post guest = new ForumData.Post(); // author uid 0: a guest
        guest.pid = 1102; guest.tid = 11; guest.time = LocalDateTime.of(2024, 3, 4, 9, 30); guest.message = "歡迎！";
        // The post is added under the data object's own lock before thread 11 is fetched, so the
        // served page includes it.
        synchronized (server.getData()) {
            server.getData().posts.add(guest);
        }
        PostPage page = ForumPostParser.parsePosts(String.format(string(R.string.url_format_post), 11, 1), ThreadInfo.fromUrl("viewthread.php?tid=11"), 1, false);
        // Index 1 is the guest post, which follows the thread's earlier post.
        Post post = (Post) page.getItems().get(1);
        assertEquals("遊客", post.getAuthorName());
        // A guest keeps only the guest name and has no author id.
        assertNull(post.getAuthorId());
    }

    @Test
    public void lockedThreadIsLockedForALoggedInUser() throws Exception {
        String url = String.format(string(R.string.url_format_post), 4, 1);
        ThreadInfo thread = ThreadInfo.fromUrl(url);
        // Fetched as a guest, the thread parses as NORMAL.
        ForumPostParser.parsePosts(url, thread, 1, false);
        assertEquals(ThreadInfo.ThreadType.NORMAL, thread.getThreadType());
        login("alice", "alice123");
        // The same ThreadInfo is parsed again after login; parsePosts updates its type in place,
        // this time to LOCK.
        ForumPostParser.parsePosts(url, thread, 1, false);
        assertEquals(ThreadInfo.ThreadType.LOCK, thread.getThreadType());
    }

    @Test
    public void forumThreadsSpanTwoPages() {
        Forum forum = new Forum(4, "中央處理器", null, "電腦硬件", 1, null);
        String format = string(R.string.url_format_thread);
        AppDatabase db = AppDatabase.getInstance(RuntimeEnvironment.getApplication());
        // Fetches page 1 of forum 4; the final false keeps sticky threads.
        ResultPage<ThreadInfo> page = ThreadRepository.fetchThreads(format, forum, 1, db, false);
        // Sticky thread 3 comes first, followed by the rest.
        assertEquals(Arrays.asList(3L, 1L, 7L, 2L, 5L), tids(page));
        assertEquals(10, page.getLimit());
        assertEquals("中央處理器", page.getNavigation());
        // Fetching fills in the forum's thread type names and ids, which pair by index, so 討論 is
        // id 1.
        assertEquals(Arrays.asList("討論", "求助", "分享"), Arrays.asList(forum.getThreadTypeNames()));
        assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(forum.getThreadTypeIds()));
        ThreadInfo sticky = page.getItems().get(0);
        ThreadInfo shared = page.getItems().get(1);
        assertTrue(sticky.isSticky());
        // The note holds the type label in brackets. getCaption holds the author and getLink holds
        // a time as printed. A last post id of -1 means none was parsed.
        assertEquals("[分享]", shared.getNote());
        assertEquals(2, shared.getPageCount());
        assertEquals("dave", shared.getCaption());
        assertEquals("2024-3-2 14:45", shared.getLink());
        assertEquals(-1, shared.getLastPostId());

        // Page 2 holds the remaining two threads, and the second of them is locked.
        page = ThreadRepository.fetchThreads(format, forum, 2, db, false);
        assertEquals(Arrays.asList(6L, 4L), tids(page));
        assertEquals(1, page.getLimit());
        assertTrue(page.getItems().get(1).isLocked());
        // With true, sticky thread 3 is dropped from page 1.
        assertEquals(Arrays.asList(1L, 7L, 2L, 5L), tids(ThreadRepository.fetchThreads(format, forum, 1, db, true)));
    }

    @Test
    public void newestThreadsAndSearch() {
        SearchCriteria newest = new SearchCriteria();
        // An empty SearchCriteria asks for the newest threads: ten on page 1 and one on page 2,
        // eleven in all.
        ResultPage<ThreadInfo> page = ForumApi.getThreads(newest, 1);
        assertEquals(10, tids(page).size());
        assertEquals(10, page.getLimit());
        page = ForumApi.getThreads(newest, 2);
        assertEquals(1, tids(page).size());
        assertEquals(1, page.getLimit());

        SearchCriteria search = new SearchCriteria();
        search.setKeyword("CPU");
        page = ForumApi.getThreads(search, 1);
        // The tids are sorted because only which threads match is checked, not their order.
        assertEquals(Arrays.asList(4L, 6L), tids(page).stream().sorted().collect(Collectors.toList()));
        // A search result's summary carries its forum name.
        assertEquals("中央處理器", page.getItems().get(0).getSummary());
    }

    @Test
    public void userThreads() throws Exception {
        login("alice", "alice123");
        // Uid 1 is alice's, as the post author id in the earlier test shows.
        ResultPage<ThreadInfo> mine = ThreadRepository.fetchUserThreads(1);
        assertEquals(Arrays.asList(1L, 8L), tids(mine));
        assertEquals("我的主題", mine.getNavigation());
    }

    @Test
    public void attentionThreads() throws Exception {
        login("alice", "alice123");
        // Alice follows threads 2, 7 and 9; the list is sorted before comparing.
        ResultPage<ThreadItem> attention = AttentionThreadParser.fetchAttentionThreads(1);
        assertEquals(Arrays.asList(2L, 7L, 9L), tids(attention).stream().sorted().collect(Collectors.toList()));
        assertEquals(1, attention.getLimit());
        // bob follows thread 1, of two pages: its subject is the title alone
        login("bob", "bob456");
        attention = AttentionThreadParser.fetchAttentionThreads(1);
        assertEquals("Ryzen 9 9950X 實測心得", attention.getItems().get(0).getTitle());
    }

    @Test
    public void noticesOfEachType() throws Exception {
        login("alice", "alice123");
        // The %1$s in the URL format takes the page number.
        ResultPage<NoticeItem> notices = ForumNoticeParser.fetchForumNotices("https://www.hkepc.com/forum/notice.php?page=%1$s", 1);
        assertNull(notices.getError());
        List<NoticeItem> items = notices.getItems();
        assertTrue(items.get(0).isNew());
        // The first notice links to thread 1. getCreateTime holds 105, post 105's id, as fromUrl
        // does for a findpost redirect link.
        assertEquals(Long.valueOf(1), items.get(0).getThread().getTid());
        assertEquals(105, items.get(0).getThread().getCreateTime());
        // The second notice's summary includes the quoted text.
        assertTrue(items.get(1).getSummary(), items.get(1).getSummary().contains("請問用咩散熱器？"));
    }

    @Test
    public void messagesAndConversation() throws Exception {
        login("alice", "alice123");
        // Page 1 of alice's messages, with one entry per correspondent.
        ResultPage<PrivateMessage> pms = PrivateMessageApi.getMessages(1);
        assertNull(pms.getError());
        assertEquals(Arrays.asList("dave", "bob", "carol"), pms.getItems().stream().map(PrivateMessage::getUserName).collect(Collectors.toList()));
        // dave's entry carries his uid and the date as printed.
        assertEquals("4", pms.getItems().get(0).getAuthorUid());
        assertEquals("2024-3-4 08:30", pms.getItems().get(0).getDateText());

        // Opens the conversation with uid 2, bob, in which bob and alice take turns.
        ResultPage<PrivateMessage> talk = PrivateMessageApi.getConversation("2");
        assertEquals(Arrays.asList("bob", "alice", "bob"), talk.getItems().stream().map(PrivateMessage::getUserName).collect(Collectors.toList()));
        assertTrue(talk.getItems().get(1).getMessage().contains("大約四千五"));
    }

    @Test
    public void missingPageGivesThe404Message() {
        ResultPage<NoticeItem> page = ForumNoticeParser.fetchForumNotices("https://www.hkepc.com/forum/nothere.php?page=%1$s", 1);
        // A page the server lacks yields an error that CommonUtils maps to the 404 message.
        assertEquals(string(R.string.msg_http_status_error_404), CommonUtils.getErrorMessage(RuntimeEnvironment.getApplication(), page.getError()));
    }
}

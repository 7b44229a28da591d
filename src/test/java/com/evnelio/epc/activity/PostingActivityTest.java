/*
 * Exercises the compose screen for each way it opens: a new thread, a reply from the thread menu,
 * and a quote, direct reply or edit from a post's menu. It also covers missing input, a server
 * refusal, and inserting a smiley, link or image at the cursor. Each posting test types text,
 * sends it, waits for the screen to finish, then reads the post the test server stored. It checks
 * the exact message, signature included, and that a fresh parse of the thread shows the text.
 * compose builds the intent directly, while fromPost goes through a real thread and its post menu.
 */
package com.evnelio.epc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.PostingActivity.PostingOperation;
import com.evnelio.epc.job.GetSmiliesJob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;

import app.data.AppDatabase;
import app.forum.ScreenSupport;
import app.forum2.ForumPostParser;
import app.model.Post;
import app.model.ThreadInfo;
import stubs.forum.ForumData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostingActivityTest extends ScreenSupport {

    private static PostingActivity open(Intent intent) {
        return Robolectric.buildActivity(PostingActivity.class, intent).setup().get();
    }

    /** The compose screen as ForumThreadFragment (fid) or PostFragment (tid) starts it. */
    private static PostingActivity compose(String url, PostingOperation operation) {
        ThreadInfo thread = ThreadInfo.fromUrl(url);
        // Every thread compose builds gets forum 4, whatever the URL holds.
        thread.setForumId(4);
        return open(PostingActivity.createIntent(app(), thread, operation));
    }

    /** The compose screen that this item of the menu of the post in this row of thread 1 opens. */
    private static PostingActivity fromPost(int row, int item) throws Exception {
        ForumPostActivity thread = openThread(1);
        // The item is picked by its label in forum_post_menu_items, so item indexes that array;
        // these tests use 0 for edit, 1 for direct reply and 2 for quote.
        choosePostMenu(thread, row, app().getResources().getStringArray(R.array.forum_post_menu_items)[item]);
        return open(shadowOf(thread).getNextStartedActivity());
    }

    private static EditText content(PostingActivity activity) {
        return activity.findViewById(R.id.et_content);
    }

    /** Adds the text to the content, sends it and waits for the screen to close. */
    private static ForumData.Post post(PostingActivity activity, String text) throws Exception {
        // append keeps any text the screen already put in the content, which the direct-reply test
        // relies on.
        content(activity).append(text);
        send(activity);
        waitFor(activity::isFinishing);
        synchronized (server.getData()) {
            // The newest post is the last in the server's list; an edit adds none, so the edit
            // test reads post 0 instead.
            return server.getData().posts.get(server.getData().posts.size() - 1);
        }
    }

    /** What the next fetch of the thread shows of the post. */
    private static String fetched(ForumData.Post post) {
        // The thread is fetched again through the find-post redirect for this post, so the check
        // sees the server's rendered HTML rather than the text that was sent.
        for (Object p : ForumPostParser.parsePosts(String.format("https://www.hkepc.com/forum/redirect.php?"
                + "goto=findpost&pid=%d&ptid=%d", post.pid, post.tid), new ThreadInfo(), 0, false).getItems()) {
            if (((Post) p).getPostId() == post.pid) {
                return ((Post) p).getHtml();
            }
        }
        // An empty result means the post was not among those parsed, so the contains checks that
        // follow fail.
        return "";
    }

    @Test
    public void newThreadWithChosenType() throws Exception {
        PostingActivity activity = compose("", PostingOperation.NEW_POST);
        Spinner types = activity.findViewById(R.id.spinner_type);
        // The type spinner has no adapter until the types load, so item 1 can be selected only
        // after this wait.
        waitFor(() -> types.getAdapter() != null);
        assertEquals("發新帖", ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_reply).getTitle());
        // Selection 1 is stored as typeid 2 on the server, as asserted below.
        types.setSelection(1);
        ((EditText) activity.findViewById(R.id.et_title)).setText("新主題測試");
        ForumData.Post post = post(activity, "新主題內容");

        // New threads and replies get SIGNATURE appended after the typed text.
        assertEquals("新主題內容" + SIGNATURE, post.message);
        assertEquals(2, server.getData().threads.get(post.tid).typeid);
        assertEquals("新主題測試", server.getData().threads.get(post.tid).subject);
        assertTrue(fetched(post).contains("新主題內容"));
    }

    @Test
    public void replyFromTheThreadMenu() throws Exception {
        ForumPostActivity thread = openThread(1);
        shadowOf(thread).clickMenuItem(R.id.menu_reply);
        ForumData.Post post = post(open(shadowOf(thread).getNextStartedActivity()), "普通回覆");

        assertEquals("普通回覆" + SIGNATURE, post.message);
        assertTrue(fetched(post).contains("普通回覆"));
    }

    @Test
    public void quoteReplyCarriesTheServersQuote() throws Exception {
        PostingActivity activity = fromPost(1, 2);
        EditText quote = activity.findViewById(R.id.et_quote);
        // The quote arrives from the server after the screen opens, so the test waits until it is
        // filled.
        waitFor(() -> quote.getText().length() > 0);
        assertTrue(quote.getText().toString().startsWith("[quote]原帖由 [i]bob[/i]"));
        ForumData.Post post = post(activity, "引用回覆");

        // The stored message is the quote, a blank line, the typed text and the signature.
        assertEquals(quote.getText() + "\n\n引用回覆" + SIGNATURE, post.message);
        assertTrue(fetched(post).contains("引用回覆"));
    }

    @Test
    public void directReplyKeepsItsPrefix() throws Exception {
        PostingActivity activity = fromPost(1, 1);
        String prefix = content(activity).getText().toString();
        // The content already holds a prefix linking post 102 as floor 2 by bob, and append keeps
        // it in front of the typed text.
        assertTrue(prefix.contains("pid=102&ptid=1]2#[/url] bob"));
        ForumData.Post post = post(activity, "直接回覆");

        assertEquals(prefix + "直接回覆" + SIGNATURE, post.message);
        assertTrue(fetched(post).contains("直接回覆"));
    }

    @Test
    public void editOfOwnFirstPostHasNoSignature() throws Exception {
        PostingActivity activity = fromPost(0, 0);
        // The content stays disabled until the existing post has loaded, so the title and text are
        // read only after that.
        waitFor(() -> content(activity).isEnabled());
        assertEquals("Ryzen 9 9950X 實測心得", ((EditText) activity.findViewById(R.id.et_title)).getText().toString());
        content(activity).setText("");
        post(activity, "編輯後內容");

        // Post 0 is the thread's first post, the one edited; its stored message ends with a blank
        // line and the new text, with no signature after it.
        ForumData.Post post = server.getData().posts.get(0);
        assertTrue(post.message.endsWith("\n\n編輯後內容"));
        assertTrue(fetched(post).contains("編輯後內容"));
    }

    @Test
    public void missingInputShowsItsError() {
        PostingActivity reply = compose("viewthread.php?tid=1", PostingOperation.NORMAL_REPLY);
        shadowOf(reply).clickMenuItem(R.id.menu_reply);
        // Empty content gives an error and leaves the screen open; a new thread with content but
        // no title gets its own message.
        assertEquals("請輸入內容", shownMessage());

        PostingActivity newThread = compose("", PostingOperation.NEW_POST);
        content(newThread).setText("沒有標題");
        shadowOf(newThread).clickMenuItem(R.id.menu_reply);
        assertEquals("請輸入標題及內容", shownMessage());
        assertFalse(reply.isFinishing() || newThread.isFinishing());
    }

    @Test
    public void serversRefusalIsShown() throws Exception {
        // Thread 4 is locked on the test server, so the send reaches the server, its refusal is
        // shown, and the screen stays open.
        PostingActivity activity = compose("viewthread.php?tid=4", PostingOperation.NORMAL_REPLY);
        content(activity).setText("鎖了嗎");
        send(activity);

        waitFor(() -> "對不起，本主題已關閉，您無法回覆。".equals(shownMessage()));
        assertFalse(activity.isFinishing());
    }

    /** A compose screen whose content holds "ab cd" with the cursor after "ab". */
    private static PostingActivity composeAt2() {
        PostingActivity activity = compose("viewthread.php?tid=1", PostingOperation.NORMAL_REPLY);
        content(activity).setText("ab cd");
        content(activity).setSelection(2);
        return activity;
    }

    @Test
    public void smileyGoesInAtTheCursor() throws Exception {
        GetSmiliesJob.enqueue(app());
        // Waits for the smilies the job stores in the database, so the dialog's grid has items.
        waitFor(() -> AppDatabase.getInstance(app()).getSmileyDao().getSmilies() != null);
        PostingActivity activity = composeAt2();
        activity.findViewById(R.id.iv_smilies).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_smilies);
        // Four smilies are stored, and item 3 puts its code at the cursor, between ab and the
        // space.
        assertEquals(4, grid.getCount());
        shadowOf(grid).performItemClick(3);

        assertEquals("ab:titter: cd", content(activity).getText().toString());
    }

    /** Clicks this dialog's icon, types the texts in its fields and says OK. */
    private static String insert(int icon, int[] fields, String... texts) {
        // Each call starts a new compose screen holding ab cd with the cursor at 2, so every
        // insertion has a known place.
        PostingActivity activity = composeAt2();
        activity.findViewById(icon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // texts is matched to fields by index; more fields than texts makes texts[i] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) dialog.findViewById(fields[i])).setText(texts[i]);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles so that anything the OK click posted has run before the content is read.
        shadowOf(Looper.getMainLooper()).idle();
        return content(activity).getText().toString();
    }

    @Test
    public void linkGoesInAtTheCursor() {
        // The link tag goes in at index 2, with the URL as its attribute and the title as its
        // text.
        assertEquals("ab[url=http://x.hk/]X[/url] cd",
                insert(R.id.iv_link, new int[] {R.id.et_link_url, R.id.et_link_title}, "http://x.hk/", "X"));
    }

    @Test
    public void imageGoesInAtTheCursor() {
        assertEquals("ab[img]http://x.hk/a.png[/img] cd",
                insert(R.id.iv_photo, new int[] {R.id.et_photo_url}, "http://x.hk/a.png"));
    }
}

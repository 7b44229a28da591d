package com.evnelio.epc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.evnelio.epc.R;
import com.evnelio.epc.job.GetSmiliesJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.data.AppDatabase;
import app.forum.ScreenSupport;
import app.forum2.ForumPostParser;
import app.model.Post;
import app.model.ThreadInfo;
import stubs.forum.ForumData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostingActivityTest extends ScreenSupport {

    private static final String SIGNATURE = "\n\n[size=2]由 EPC 討論區程式發送[/size]";

    @Before
    public void logIn() throws Exception {
        login("alice", "alice123");
    }

    private static PostingActivity open(Intent intent) {
        return Robolectric.buildActivity(PostingActivity.class, intent).setup().get();
    }

    /** Opens the compose screen from the menu of the post in this row of thread 1. */
    private static PostingActivity fromPost(int row, String title) throws Exception {
        ForumPostActivity thread = openThread(1);
        choosePostMenu(thread, row, title);
        return open(shadowOf(thread).getNextStartedActivity());
    }

    private static String menuTitle(int i) {
        return RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.forum_post_menu_items)[i];
    }

    private static EditText content(PostingActivity activity) {
        return activity.findViewById(R.id.et_content);
    }

    /** Adds the text to the content, sends it through the action and its confirm dialog. */
    private static void send(PostingActivity activity, String text) throws Exception {
        content(activity).append(text);
        shadowOf(activity).clickMenuItem(R.id.menu_reply);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(activity::isFinishing);
    }

    private static ForumData.Post lastPost() {
        synchronized (server.getData()) {
            return server.getData().posts.get(server.getData().posts.size() - 1);
        }
    }

    /** What the next fetch of the thread shows of the post. */
    private static String fetched(ForumData.Post post) {
        List<Post> posts = ForumPostParser.parsePosts(String.format(
                "https://www.hkepc.com/forum/redirect.php?goto=findpost&pid=%d&ptid=%d", post.pid, post.tid),
                new ThreadInfo(), 0, false).getItems();
        for (Post p : posts) {
            if (p.getPostId() == post.pid) {
                return p.getHtml();
            }
        }
        return null;
    }

    @Test
    public void newThreadWithChosenType() throws Exception {
        ThreadInfo forum = new ThreadInfo();
        forum.setForumId(4);
        PostingActivity activity = open(PostingActivity.createIntent(RuntimeEnvironment.getApplication(), forum,
                PostingActivity.PostingOperation.NEW_POST));
        Spinner types = activity.findViewById(R.id.spinner_type);
        waitFor(() -> types.getAdapter() != null);
        types.setSelection(1);
        ((EditText) activity.findViewById(R.id.et_title)).setText("新主題測試");
        send(activity, "新主題內容");

        ForumData.Post post = lastPost();
        assertEquals("新主題內容" + SIGNATURE, post.message);
        assertEquals(2, server.getData().threads.get(post.tid).typeid);
        assertEquals("新主題測試", server.getData().threads.get(post.tid).subject);
        assertTrue(fetched(post).contains("新主題內容"));
    }

    @Test
    public void replyFromTheThreadMenu() throws Exception {
        ForumPostActivity thread = openThread(1);
        shadowOf(thread).clickMenuItem(R.id.menu_reply);
        send(open(shadowOf(thread).getNextStartedActivity()), "普通回覆");

        assertEquals("普通回覆" + SIGNATURE, lastPost().message);
        assertTrue(fetched(lastPost()).contains("普通回覆"));
    }

    @Test
    public void quoteReplyCarriesTheServersQuote() throws Exception {
        PostingActivity activity = fromPost(1, menuTitle(2));
        EditText quote = activity.findViewById(R.id.et_quote);
        waitFor(() -> quote.getText().length() > 0);
        assertTrue(quote.getText().toString().startsWith("[quote]原帖由 [i]bob[/i]"));
        send(activity, "引用回覆");

        assertEquals(quote.getText() + "\n\n引用回覆" + SIGNATURE, lastPost().message);
        assertTrue(fetched(lastPost()).contains("引用回覆"));
    }

    @Test
    public void directReplyKeepsItsPrefix() throws Exception {
        PostingActivity activity = fromPost(1, menuTitle(1));
        String prefix = content(activity).getText().toString();
        assertTrue(prefix.contains("pid=102&ptid=1]2#[/url] bob"));
        send(activity, "直接回覆");

        assertEquals(prefix + "直接回覆" + SIGNATURE, lastPost().message);
        assertTrue(fetched(lastPost()).contains("直接回覆"));
    }

    @Test
    public void editOfOwnPostHasNoSignature() throws Exception {
        PostingActivity activity = fromPost(0, menuTitle(0));
        waitFor(() -> content(activity).isEnabled());
        assertEquals("Ryzen 9 9950X 實測心得", ((EditText) activity.findViewById(R.id.et_title)).getText().toString());
        content(activity).setText("");
        send(activity, "編輯後內容");

        ForumData.Post post = server.getData().posts.get(0);
        assertTrue(post.message.endsWith("\n\n編輯後內容"));
        assertTrue(fetched(post).contains("編輯後內容"));
    }

    @Test
    public void emptyReplyShowsItsError() throws Exception {
        ThreadInfo thread = ThreadInfo.fromUrl("viewthread.php?tid=1");
        PostingActivity activity = open(PostingActivity.createIntent(RuntimeEnvironment.getApplication(), thread,
                PostingActivity.PostingOperation.NORMAL_REPLY));
        shadowOf(activity).clickMenuItem(R.id.menu_reply);

        assertEquals("請輸入內容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(!activity.isFinishing());
    }

    /** A compose screen whose content holds "ab cd" with the cursor after "ab". */
    private static PostingActivity composeAt2() {
        PostingActivity activity = open(PostingActivity.createIntent(RuntimeEnvironment.getApplication(),
                ThreadInfo.fromUrl("viewthread.php?tid=1"), PostingActivity.PostingOperation.NORMAL_REPLY));
        content(activity).setText("ab cd");
        content(activity).setSelection(2);
        return activity;
    }

    @Test
    public void smileyGoesInAtTheCursor() throws Exception {
        GetSmiliesJob.enqueue(RuntimeEnvironment.getApplication());
        waitFor(() -> AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getSmileyDao().getSmilies() != null);
        PostingActivity activity = composeAt2();
        activity.findViewById(R.id.iv_smilies).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_smilies);
        assertEquals(4, grid.getCount());
        shadowOf(grid).performItemClick(3);

        assertEquals("ab:titter: cd", content(activity).getText().toString());
    }

    @Test
    public void linkGoesInAtTheCursor() {
        PostingActivity activity = composeAt2();
        activity.findViewById(R.id.iv_link).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_link_url)).setText("http://x.hk/");
        ((EditText) dialog.findViewById(R.id.et_link_title)).setText("X");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ab[url=http://x.hk/]X[/url] cd", content(activity).getText().toString());
    }

    @Test
    public void imageGoesInAtTheCursor() {
        PostingActivity activity = composeAt2();
        activity.findViewById(R.id.iv_photo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_photo_url)).setText("http://x.hk/a.png");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("ab[img]http://x.hk/a.png[/img] cd", content(activity).getText().toString());
    }
}

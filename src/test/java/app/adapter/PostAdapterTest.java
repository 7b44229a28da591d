/*
 * Robolectric tests of what a post row's text does. A tap on an image opens the photo viewer at
 * that image, while the click-to-download setting makes the first tap load the image instead. A
 * quote carries a QuoteBlockSpan, a thread link opens that thread, and a post link goes through
 * RedirectActivity to the page that holds the post. Rows come either from a live list or from the
 * adapter's getView. Image taps reach their spans through the TextView's own touch handling, while
 * links are clicked directly.
 */
package app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.core.AppPreferences;
import app.data.AppDatabase;
import app.model.Post;
import com.evnelio.epc.R;
import com.evnelio.epc.Screens;
import com.evnelio.epc.activity.ForumPostActivity;
import com.evnelio.epc.activity.PhotoViewActivity;
import com.evnelio.epc.activity.RedirectActivity;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import span.ImageClickSpan;
import span.QuoteBlockSpan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostAdapterTest extends Screens {

    /** A tap on the image of a post's text, as a finger gives it. */
    private static void tapImage(View row, ImageClickSpan image) {
        // The row is measured at an exact 720-pixel width and laid out, since the TextView has no
        // Layout to locate characters in until then.
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 720, row.getMeasuredHeight());
        TextView content = row.findViewById(R.id.tv_content);
        Layout layout = content.getLayout();
        int offset = ((Spanned) content.getText()).getSpanStart(image);
        // The span's first character gives the image's left edge. Going 2 pixels in from it and 2
        // pixels above the line bottom keeps the point on the image, and the total paddings turn
        // Layout coordinates into view coordinates.
        float x = layout.getPrimaryHorizontal(offset) + 2 + content.getTotalPaddingLeft();
        float y = layout.getLineBottom(layout.getLineForOffset(offset)) - 2 + content.getTotalPaddingTop();
        // A down at time 0 and an up 10 ms later make a short tap, so the view treats it as a
        // click and not a long press.
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static ImageClickSpan[] images(View row) {
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.tv_content)).getText();
        return text.getSpans(0, text.length(), ImageClickSpan.class);
    }

    @Test
    public void anImageTapOpensThePhotoViewerOnIt() throws Exception {
        ForumPostActivity activity = openThread(1);
        View row = postRow(activity, 101);
        assertEquals(1, images(row).length);
        tapImage(row, images(row)[0]);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList(base + "attachments/ryzen.png"), started.getStringArrayListExtra("image_url_array"));
        assertEquals(0, started.getIntExtra("init_img_pos", -1));
    }

    @Test
    public void withClickDownloadAPremiumUsersFirstTapLoadsTheImageAndTheNextOpensTheViewer() throws Exception {
        AppPreferences.getInstance(app()).setPremium(true);
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean(app().getString(R.string.pref_key_image_click_download), true).commit();
        ForumPostActivity activity = openThread(1);
        View row = postRow(activity, 101);
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.tv_content)).getText();
        // The ImageSpan that draws the picture starts at the same character as the click span, so
        // a one-character range finds it.
        int at = text.getSpanStart(images(row)[0]);
        ImageSpan image = text.getSpans(at, at + 1, ImageSpan.class)[0];
        tapImage(row, images(row)[0]);
        // The first tap must only load the image, so no activity may have started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the stand-in forum's images are 16 px wide, the icons 24
        waitFor(() -> image.getDrawable().getBounds().width() == 16);
        tapImage(row, images(row)[0]);
        assertEquals(PhotoViewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPostShowsItsQuoteImageAndThreadLink() throws Exception {
        ForumPostActivity activity = openThread(1);
        ListView posts = posts(activity, 0);

        // Row 0 is the spacer under the toolbar: alice's post 101, then bob's quote of it.
        Spanned first = content(posts, 1);
        // Index 1: the attachment is the second ImageSpan in the text, as the source check
        // confirms.
        ImageSpan image = first.getSpans(0, first.length(), ImageSpan.class)[1];
        assertEquals(base + "attachments/ryzen.png", image.getSource());
        // The served 16x16 PNG, not the 24dp downloading or failed icon.
        waitFor(() -> image.getDrawable().getBounds().width() == 16);

        // The search starts at the link's text, so the first ClickableSpan found is the thread
        // link and not an earlier image's click span.
        ClickableSpan link = first.getSpans(first.toString().indexOf("呢個主題"), first.length(), ClickableSpan.class)[0];
        link.onClick(posts);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumPostActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent is replayed in a new activity to check where it leads: row 1 of the
        // linked thread holds the expected post text.
        ListView linked = posts(Robolectric.buildActivity(ForumPostActivity.class, opened).setup().get(), 0);
        assertEquals("285K 待機都 50 度，正常嗎？", content(linked, 1).toString().trim());

        Spanned reply = content(posts, 2);
        // The quote header must lie inside the span's range, so the bar is drawn beside the quoted
        // lines.
        QuoteBlockSpan quote = reply.getSpans(0, reply.length(), QuoteBlockSpan.class)[0];
        assertTrue(reply.subSequence(reply.getSpanStart(quote), reply.getSpanEnd(quote)).toString()
                .contains("原帖由 alice 於 2024-3-1 10:00 發表"));
    }

    @Test
    public void aPostLinkOpensThePageThatHoldsThePostScrolledToIt() throws Exception {
        // The server data is locked because the server thread reads it while the test adds the
        // post.
        synchronized (server.getData()) {
            // 106, on page 2: bob's direct reply to 102, on page 1
            server.getData().addPost(1, 2, "[url=redirect.php?goto=findpost&pid=102&ptid=1]2#[/url] bob");
        }
        ForumPostActivity thread = openThread(1);
        ViewPager pages = thread.findViewById(R.id.vp_pages);
        // The added post makes a second page, and the test waits for the pager to have it before
        // selecting it.
        waitFor(() -> pages.getAdapter().getCount() == 2);
        pages.setCurrentItem(1);
        Spanned reply = content(posts(thread, 1), 2);
        reply.getSpans(0, reply.length(), ClickableSpan.class)[0].onClick(pages);

        // The post screen hands the link to RedirectActivity, which finds the post's page.
        Activity handOff = Robolectric.buildActivity(ForumPostActivity.class, shadowOf(thread).getNextStartedActivity()).setup().get();
        Activity redirect = Robolectric.buildActivity(RedirectActivity.class, shadowOf(handOff).getNextStartedActivity()).setup().get();
        // RedirectActivity finishes once it has found the post's page and started the post screen.
        waitFor(redirect::isFinishing);
        ForumPostActivity linked = Robolectric.buildActivity(ForumPostActivity.class,
                shadowOf(redirect).getNextStartedActivity()).setup().get();
        ViewPager linkedPages = linked.findViewById(R.id.vp_pages);
        waitFor(() -> linkedPages.getAdapter().getCount() == 2);
        assertEquals(0, linkedPages.getCurrentItem());
        ListView posts = posts(linked, 0);
        // Idling for a second lets the list finish scrolling to the post before row positions are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 102 is at position 2, after the spacer and 101, and stands wholly below the toolbar.
        View row = posts.getChildAt(2 - posts.getFirstVisiblePosition());
        assertTrue(row.getTop() >= linked.getSupportActionBar().getHeight() && row.getBottom() <= posts.getHeight());
        // The second page is loaded too: its first post, after the spacer, is 105.
        assertEquals(105L, (long) ((Post) posts(linked, 1).getItemAtPosition(1)).getPostId());
        // and the history holds the thread once
        assertEquals(1, AppDatabase.getInstance(app()).getThreadDao().getThreads().size());
    }

    private static Spanned content(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row for the position.
        return (Spanned) ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_content)).getText();
    }
}

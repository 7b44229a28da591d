package app.adapter;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelio.epc.R;
import com.evnelio.epc.Screens;
import com.evnelio.epc.activity.ForumPostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.ThreadInfo;
import span.QuoteBlockSpan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostAdapterTest extends Screens {

    @Test
    public void aPostShowsItsQuoteImageAndThreadLink() throws Exception {
        ThreadInfo thread = new ThreadInfo();
        thread.setTid(1L);
        ForumPostActivity activity = Robolectric.buildActivity(ForumPostActivity.class,
                new Intent().putExtra("forum_thread_parcelable", thread)).setup().get();
        ListView posts = posts(activity, 0);

        // Row 0 is the spacer under the toolbar: alice's post 101, then bob's quote of it.
        Spanned first = content(posts, 1);
        ImageSpan image = first.getSpans(0, first.length(), ImageSpan.class)[1];
        assertEquals(base + "attachments/ryzen.png", image.getSource());
        // The served 16x16 PNG, not the 24dp downloading or failed icon.
        waitFor(() -> image.getDrawable().getBounds().width() == 16);

        ClickableSpan link = first.getSpans(first.toString().indexOf("呢個主題"), first.length(), ClickableSpan.class)[0];
        link.onClick(posts);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForumPostActivity.class.getName(), opened.getComponent().getClassName());
        ListView linked = posts(Robolectric.buildActivity(ForumPostActivity.class, opened).setup().get(), 0);
        assertEquals("285K 待機都 50 度，正常嗎？", content(linked, 1).toString().trim());

        Spanned reply = content(posts, 2);
        QuoteBlockSpan quote = reply.getSpans(0, reply.length(), QuoteBlockSpan.class)[0];
        assertTrue(reply.subSequence(reply.getSpanStart(quote), reply.getSpanEnd(quote)).toString()
                .contains("原帖由 alice 於 2024-3-1 10:00 發表"));
    }

    private static Spanned content(ListView list, int position) {
        return (Spanned) ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_content)).getText();
    }
}

package app.adapter;

import android.content.Intent;
import android.text.Layout;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evnelio.epc.ForumTestSupport;
import com.evnelio.epc.R;
import com.evnelio.epc.activity.ForumPostActivity;
import com.evnelio.epc.activity.PhotoViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.forum.PostFragment;
import app.model.Post;
import app.model.ThreadInfo;
import span.ImageClickSpan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostAdapterTest extends ForumTestSupport {

    /** Opens thread 1 as a thread link does and gives the row its first page shows for a post. */
    public static View postRow(ForumPostActivity[] opened, long postId) throws Exception {
        Intent intent = new Intent().putExtra("forum_thread_parcelable", ThreadInfo.fromUrl("viewthread.php?tid=1"));
        ForumPostActivity activity = Robolectric.buildActivity(ForumPostActivity.class, intent).setup().get();
        opened[0] = activity;
        View[] row = new View[1];
        waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                ListView list = f instanceof PostFragment ? ((PostFragment) f).getListView() : null;
                ListAdapter adapter = list != null ? list.getAdapter() : null;
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) instanceof Post && ((Post) adapter.getItem(i)).getPostId() == postId) {
                        row[0] = adapter.getView(i, null, list);
                    }
                }
            }
            return row[0] != null;
        });
        return row[0];
    }

    @Test
    public void anImageTapOpensThePhotoViewerOnIt() throws Exception {
        ForumPostActivity[] activity = new ForumPostActivity[1];
        View row = postRow(activity, 101);
        row.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 720, row.getMeasuredHeight());
        TextView content = row.findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ImageClickSpan[] images = text.getSpans(0, text.length(), ImageClickSpan.class);
        assertEquals(1, images.length);
        // a tap on the image, as a finger gives it
        Layout layout = content.getLayout();
        int offset = text.getSpanStart(images[0]);
        int line = layout.getLineForOffset(offset);
        float x = layout.getPrimaryHorizontal(offset) + 2 + content.getTotalPaddingLeft();
        float y = layout.getLineBottom(line) - 2 + content.getTotalPaddingTop();
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        content.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));

        Intent started = shadowOf(activity[0]).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList(base + "attachments/ryzen.png"), started.getStringArrayListExtra("image_url_array"));
        assertEquals(0, started.getIntExtra("init_img_pos", -1));
    }
}

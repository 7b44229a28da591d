/*
 * Clickable span for one image in a post's text. A click checks the image's drawable first: a
 * pending drawable is only asked to load. A loaded one starts the photo viewer with the URL list
 * that all images of the text share, opened at this image's index.
 */
package span;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evnelio.epc.activity.PhotoViewActivity;

import java.util.ArrayList;
import java.util.List;

import drawable.AnimatedDrawable;

/**
 * Click on an image of a post. An image still waiting for a click is loaded; a shown image opens
 * the photo viewer on all the images of the text, at this one.
 */
public class ImageClickSpan extends ClickableSpan
{
    private final List<String> imageUrls;
    private final int index;
    private final AnimatedDrawable drawable;

    /**
     * The list is shared by the images of one text and read at click time, so it holds all of
     * them by then.
     */
    public ImageClickSpan(List<String> imageUrls, int index, AnimatedDrawable drawable)
    {
        this.imageUrls = imageUrls;
        this.index = index;
        this.drawable = drawable;
    }

    @Override
    public void onClick(View view)
    {
        // The first click on a pending image only starts its load, and no viewer opens; a later
        // click, once the image is no longer pending, reaches the viewer.
        if (drawable.isPending())
        {
            drawable.load();
            return;
        }

        Context context = view.getContext();
        Intent intent = new Intent(context, PhotoViewActivity.class);
        // The extra takes an ArrayList, so any List is copied into one, and the copy holds the
        // URLs as they are at click time.
        intent.putStringArrayListExtra("image_url_array", new ArrayList<>(imageUrls));
        // index is this image's position in imageUrls, so the viewer starts on it; 0 is the first
        // image of the text.
        intent.putExtra("init_img_pos", index);
        context.startActivity(intent);
    }
}

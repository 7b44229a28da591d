/*
 * Supplies the drawables Html.fromHtml puts into a TextView's text. getDrawable wraps each source
 * in a new AnimatedDrawable and picks one of three cases. A source without a usable URL gets the
 * failed icon, and an image to load now goes through load. Any other image shows the images icon
 * and keeps its load as a pending action. load shows the downloading icon, asks Glide for the
 * image, and puts the result, the failed icon or nothing into the holder.
 */
package html;

import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.forum2.HttpConnector;
import app.forum3.CommonUtils;
import app.forum3.UrlUtils;
import drawable.AnimatedDrawable;

/**
 * Gives Html.fromHtml an {@link AnimatedDrawable} for every image and fills it with Glide once
 * the image is loaded. While loading it shows the downloading icon, on failure the failed icon.
 * When images are not loaded at once, the images that HtmlContentFormatter makes clickable (the
 * ones not from the forum itself) show the images icon and load on their first click.
 */
public class HtmlImageGetter implements Html.ImageGetter
{
    private final TextView textView;
    private final boolean loadImages;
    private final boolean playGif;
    private final int imagesIconRes;
    private final int downloadingIconRes;
    private final int failedIconRes;

    /**
     * @param loadImages false loads the clickable images only when clicked
     * @param playGif false shows only the first frame of an animated image
     */
    public HtmlImageGetter(TextView textView, boolean loadImages, boolean playGif, int imagesIconRes,
            int downloadingIconRes, int failedIconRes)
    {
        this.textView = textView;
        this.loadImages = loadImages;
        this.playGif = playGif;
        this.imagesIconRes = imagesIconRes;
        this.downloadingIconRes = downloadingIconRes;
        this.failedIconRes = failedIconRes;
    }

    @Override
    public Drawable getDrawable(String source)
    {
        // A new holder for each image is returned at once, and Glide fills it later.
        final AnimatedDrawable drawable = new AnimatedDrawable(textView);
        final String url = toImageUrl(source);

        if (url == null)
        {
            // A maxWidth of 0 sets no limit, so icons keep their own size.
            drawable.setDrawable(getIcon(failedIconRes), 0);
        }
        else if (loadImages || !isClickable(source))
        {
            // With loadImages off, only sources that isClickable accepts wait; e.g. a relative
            // path outside attachments/ is loaded now.
            load(drawable, url);
        }
        else
        {
            drawable.setDrawable(getIcon(imagesIconRes), 0);
            // The runnable captures this holder and url, and AnimatedDrawable.load runs it at most
            // once.
            drawable.setPendingLoad(new Runnable()
            {
                @Override
                public void run()
                {
                    load(drawable, url);
                }
            });
        }
        return drawable;
    }

    /**
     * A relative source is resolved against the forum, and a forum URL is read from the configured
     * forum address, as pages are. Null when there is no usable URL.
     */
    private static String toImageUrl(String source)
    {
        if (source == null)
        {
            return null;
        }
        // Each step works on the previous result: the scheme is added first, then the URL is made
        // absolute, then the configured base is applied.
        return HttpConnector.toBaseUrl(CommonUtils.toAbsoluteUrl(UrlUtils.withScheme(source)));
    }

    /**
     * The same test HtmlContentFormatter uses to put an ImageClickSpan on an image.
     */
    private static boolean isClickable(String source)
    {
        // Tests the raw source, not the resolved url; e.g. a source starting with // is clickable
        // unless isImageUrl accepts it.
        return !UrlUtils.isImageUrl(source)
                && (source.startsWith("http://")
                        || source.startsWith("https://")
                        || source.startsWith("attachments/")
                        || source.startsWith("//"));
    }

    private void load(final AnimatedDrawable drawable, String url)
    {
        // A pending image thus goes from the images icon to the downloading icon when it is
        // clicked.
        drawable.setDrawable(getIcon(downloadingIconRes), 0);

        RequestBuilder<Drawable> request = Glide.with(textView.getContext()).load(url);
        if (!playGif)
        {
            // Disables animated decoding, so a GIF arrives as a still image.
            request = request.dontAnimate();
        }
        request.into(new CustomTarget<Drawable>()
        {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition)
            {
                // Only the loaded image is scaled; icons keep their own size.
                drawable.setDrawable(resource, getMaxWidth());
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable)
            {
                drawable.setDrawable(getIcon(failedIconRes), 0);
            }

            @Override
            public void onLoadCleared(Drawable placeholder)
            {
                // The loaded image may be recycled from now on, so it is no longer drawn.
                drawable.setDrawable(null, 0);
            }
        });
    }

    /**
     * The width for the text of the TextView, or the screen width before it is laid out.
     */
    private int getMaxWidth()
    {
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        if (width <= 0)
        {
            // E.g. before layout getWidth() is 0, so the width minus padding is 0 or less and the
            // screen width in pixels is used.
            width = textView.getResources().getDisplayMetrics().widthPixels;
        }
        return width;
    }

    private Drawable getIcon(int resId)
    {
        return ContextCompat.getDrawable(textView.getContext(), resId);
    }
}

/*
 * Stands in for an image inside a TextView's spanned text and forwards drawing, alpha and color
 * filter to the drawable it currently holds. setDrawable swaps the content, sizes both the content
 * and this wrapper, and sets the host's text again so the layout takes the new bounds. Animation
 * frames reach invalidateDrawable, which redraws the host while its text still contains this
 * drawable. Frame timing is posted on the host. A deferred load can be stored and run once through
 * load.
 */
package drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

/**
 * Holds the drawable of one image in a TextView's text. The holder stays in the ImageSpan while
 * its content is swapped: first an icon, later the loaded image. An animated content (a GIF) is
 * started and its frames redraw the host TextView.
 */
public class AnimatedDrawable extends Drawable implements Drawable.Callback
{
    /**
     * Every redraw, relayout and frame post goes through this view.
     */
    private final TextView host;
    /**
     * Null until the first setDrawable, or after a setDrawable with null.
     */
    private Drawable drawable;
    /** Set while the image waits for a click to be loaded. */
    private Runnable pendingLoad;
    /** Set once the host's text held this drawable; the text is set after the image getter ran. */
    private boolean shown;

    public AnimatedDrawable(TextView host)
    {
        this.host = host;
        // An animated content looks up the callback chain and stops when it ends without a view.
        setCallback(host);
    }

    /**
     * Replaces the content. It is shown at its own size, scaled down to maxWidth when it is wider
     * (a maxWidth of 0 or less means no limit). The host is laid out again while it still shows
     * this drawable, so the line takes the new height.
     */
    public void setDrawable(Drawable newDrawable, int maxWidth)
    {
        // The old content is stopped and detached, so its frames no longer reach this holder.
        if (drawable != null)
        {
            if (drawable instanceof Animatable)
            {
                ((Animatable) drawable).stop();
            }
            drawable.setCallback(null);
        }
        drawable = newDrawable;

        int width = 0;
        int height = 0;
        if (drawable != null)
        {
            // A negative intrinsic size, which means none, counts as 0.
            width = Math.max(drawable.getIntrinsicWidth(), 0);
            height = Math.max(drawable.getIntrinsicHeight(), 0);
            if (maxWidth > 0 && width > maxWidth)
            {
                // E.g. 1200x800 with maxWidth 600 becomes 600x400; the height is computed first,
                // while width still holds the old value.
                height = height * maxWidth / width;
                width = maxWidth;
            }
            drawable.setBounds(0, 0, width, height);
            drawable.setCallback(this);
            if (drawable instanceof Animatable)
            {
                ((Animatable) drawable).start();
            }
        }
        // The ImageSpan measures this holder, so its bounds must match the content's.
        setBounds(0, 0, width, height);

        if (isInHostText())
        {
            shown = true;
            // Setting the same text again makes the TextView measure its spans anew.
            host.setText(host.getText());
        }
    }

    /**
     * Defers the loading of the image until {@link #load()} is called.
     */
    public void setPendingLoad(Runnable loader)
    {
        pendingLoad = loader;
    }

    public boolean isPending()
    {
        return pendingLoad != null;
    }

    /**
     * Starts the deferred load, once.
     */
    public void load()
    {
        // Cleared before running, so a second call, even one made from inside the loader, finds
        // nothing.
        Runnable loader = pendingLoad;
        pendingLoad = null;
        if (loader != null)
        {
            loader.run();
        }
    }

    /**
     * Whether the host's current text still holds this drawable. A recycled list row gets the text
     * of another item.
     */
    private boolean isInHostText()
    {
        CharSequence text = host.getText();
        if (text instanceof Spanned)
        {
            Spanned spanned = (Spanned) text;
            // Linear in the number of image spans, and run on every animation frame.
            for (ImageSpan span : spanned.getSpans(0, spanned.length(), ImageSpan.class))
            {
                if (span.getDrawable() == this)
                {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void draw(Canvas canvas)
    {
        if (drawable != null)
        {
            drawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha)
    {
        if (drawable != null)
        {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter)
    {
        if (drawable != null)
        {
            drawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity()
    {
        // An empty holder draws nothing, so it reports transparent.
        return drawable != null ? drawable.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    public void invalidateDrawable(Drawable who)
    {
        // The host does not know this drawable (it is no compound drawable), so it is redrawn
        // directly. An animation whose text was shown and is gone from the host (a recycled row)
        // is stopped.
        if (isInHostText())
        {
            shown = true;
            host.invalidate();
        }
        else if (shown && who instanceof Animatable)
        {
            ((Animatable) who).stop();
        }
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when)
    {
        // when is an uptime timestamp, so the delay is what remains from now; e.g. a frame due 40
        // ms from now is posted with 40.
        host.postDelayed(what, when - SystemClock.uptimeMillis());
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what)
    {
        // Cancels a frame posted through scheduleDrawable before it runs.
        host.removeCallbacks(what);
    }
}

/*
 * Leading-margin span for quotes. The layout reserves stripe plus gap pixels on every line the
 * span covers and calls drawLeadingMargin for each of those lines, which fills only the bar and
 * leaves the gap blank.
 */
package span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.style.LeadingMarginSpan;

/**
 * Indents a quote and draws a vertical bar in its margin: the bar is stripe pixels wide and
 * followed by a gap of gap pixels before the text.
 */
public class QuoteBlockSpan implements LeadingMarginSpan
{
    private final int color;
    private final int stripe;
    private final int gap;

    public QuoteBlockSpan(int color, int stripe, int gap)
    {
        this.color = color;
        this.stripe = stripe;
        this.gap = gap;
    }

    @Override
    public int getLeadingMargin(boolean first)
    {
        // The first flag is ignored, so wrapped lines get the same indent as the first; for
        // example, stripe 4 and gap 8 give 12 pixels.
        return stripe + gap;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom,
            CharSequence text, int start, int end, boolean first, Layout layout)
    {
        // The paint passed in is the one the text is drawn with, so its style and color are saved
        // here and restored after the bar; without this the following text would take the quote
        // color.
        Paint.Style style = p.getStyle();
        int paintColor = p.getColor();

        p.setStyle(Paint.Style.FILL);
        p.setColor(color);
        // dir is -1 for right-to-left text, where the margin is on the right of x.
        c.drawRect(x, top, x + dir * stripe, bottom, p);

        p.setStyle(style);
        p.setColor(paintColor);
    }
}

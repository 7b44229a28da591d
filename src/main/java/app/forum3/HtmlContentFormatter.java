/*
 * Post-processes forum post content in two stages. First, decodeEmailLinks works on the parsed
 * HTML and replaces encoded e-mail anchors with plain text. Later, applyFormatting rewrites the
 * spans of the rendered Spannable in three fixed passes. Animated images get an ImageClickSpan,
 * and quotes become QuoteBlockSpan bars with matching text color. URL spans for forum threads,
 * forum listings, ftp links and scheme-less links are swapped for ClickableSpans that open the
 * matching activity or a chooser.
 */
package app.forum3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.QuoteSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.evnelio.epc.activity.ForumPostActivity;
import com.evnelio.epc.activity.ForumThreadActivity;

import drawable.AnimatedDrawable;
import org.jsoup.select.Elements;
import app.model.Forum;
import app.model.ThreadInfo;
import span.ImageClickSpan;
import span.QuoteBlockSpan;
import app.util.AppLog;

import org.jsoup.nodes.Element;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public abstract class HtmlContentFormatter {
    /**
     * Returns "" when the anchor lacks data-cfemail or the percent-decoding fails;
     * decodeEmailLinks leaves such elements untouched.
     */
    private static String decodeEmail(Element anchor) {
        if (anchor.hasAttr("data-cfemail")) {
            String cfEmail = anchor.attr("data-cfemail");
            String emailHex = decodeHex(cfEmail);

            try {
                // decodeHex produces percent escapes, so URLDecoder turns them back into bytes
                // read as UTF-8, which lets multi-byte characters come out whole.
                return URLDecoder.decode(emailHex, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return "";
    }

    /**
     * The first hex byte is the key; every following byte is xor-ed with it and
     * written as a percent-escaped byte.
     */
    private static String decodeHex(String str) {
        // Each two-digit pair from index 2 is one byte, so the attribute is read as an even count
        // of hex digits. For example, with key 0x2A the pair "4B" gives 0x4B ^ 0x2A = 0x61, which
        // is appended as "%61".
        int key = Integer.valueOf(str.substring(0, 2), 16);
        String result = "";
        for (int i = 2; i < str.length(); i+=2){
            String hexPair = str.substring(i, i+2);
            AppLog.log("Str 1 " + hexPair);

            int value = Integer.valueOf(hexPair, 16);
            int decoded = value ^ key;
            // %02X keeps two digits, so a decoded 0x05 becomes "%05" and stays a valid escape.
            result += "%" + String.format("%02X", decoded);
        }

        return result;
    }

    public static void decodeEmailLinks(Elements elements) {
        // select looks at the given elements and all their descendants, so nested encoded anchors
        // are found too.
        Elements emailEncLinks = elements.select("[data-cfemail]");
        for (Element emailEncLink : emailEncLinks) {
            String emailLink = decodeEmail(emailEncLink);

            if (emailLink.length() > 0) {
                emailEncLink.text(emailLink);
                // The decoded address replaces the anchor's text, and unwrap then drops the tag
                // itself, leaving plain text in its place.
                emailEncLink.unwrap();
            }
        }
    }

    public static void applyFormatting(final Context context, Spannable spannable, int gapColor) {
        // Order matters here. linkifyImages removes every ClickableSpan over an animated image,
        // URLSpan included, before linkifyUrls runs, so such images open the image viewer instead
        // of the link.
        linkifyImages(context, spannable);
        styleQuotes(context, spannable, gapColor);
        linkifyUrls(context, spannable);
    }

    private static void linkifyImages(Context context, Spannable spannable) {
        ImageSpan[] spans = spannable.getSpans(0, spannable.length(), ImageSpan.class);
        // imgSrcs is shared by every ImageClickSpan made in this call and keeps growing. Each span
        // is given the list and the index of its own source at that moment: 0 for the first
        // animated image, 1 for the second, and so on.
        List<String> imgSrcs = new ArrayList<>();

        // An image qualifies only when all of these hold: its source is not one of the forum's own
        // images or smilies; it is absolute, protocol-relative or under attachments/; and its
        // drawable is an AnimatedDrawable.
        for (ImageSpan span: spans) {
            String imgSrc = span.getSource();
            /* only handle animated image */
            if (imgSrc != null
                    && ! UrlUtils.isImageUrl(imgSrc)
                    && (imgSrc.startsWith("http://")
                            || imgSrc.startsWith("https://")
                            || imgSrc.startsWith("attachments/")
                            || imgSrc.startsWith("//"))
                    && span.getDrawable() instanceof AnimatedDrawable) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                imgSrcs.add(imgSrc);
                /* remove other clickable span */
                ClickableSpan[] clickables = spannable.getSpans(start, end, ClickableSpan.class);
                for (ClickableSpan clickable : clickables) {
                    spannable.removeSpan(clickable);
                }

                final ImageClickSpan imgClick
                        = new ImageClickSpan(imgSrcs, imgSrcs.size() - 1, (AnimatedDrawable) span.getDrawable());
                spannable.setSpan(imgClick, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Add left vertical bar with color {@code gapColor} to quotes
     */
    private static void styleQuotes(Context context, Spannable spannable, int gapColor) {
        QuoteSpan[] spans = spannable.getSpans(0, spannable.length(), QuoteSpan.class);
        // Stripe and gap are both 5 dp, converted to pixels once and used for every quote.
        int stripeWidth = AppLog.dpToPx(context, 5f);
        int gapWidth = AppLog.dpToPx(context, 5f);

        for (QuoteSpan span: spans) {
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);
            // The QuoteSpan is removed so that only the custom bar is drawn, not two stripes.
            spannable.removeSpan(span);
            spannable.setSpan(new QuoteBlockSpan(gapColor, stripeWidth, gapWidth), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // the quote text takes the same color as the bar
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(gapColor);
            spannable.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static void linkifyUrls(final Context context, Spannable spannable) {
        int tmpLen = spannable.length();
        // The spans are collected once before rewriting, so spans added inside the loop are never
        // visited again.
        URLSpan[] spans = spannable.getSpans(0, tmpLen, URLSpan.class);
        for (URLSpan span: spans) {
            final String url = span.getURL();
            int start = spannable.getSpanStart(span);
            int end = spannable.getSpanEnd(span);

            ClickableSpan clickSpan = null;
            /* for the uri to the forum thread, replace the span */
            if (url.startsWith("ftp://")) {
                clickSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);

                        Uri data = Uri.parse(url);
                        intent.setData(data);

                        Intent chooser = Intent.createChooser(intent, "Choose");
                        view.getContext().startActivity(chooser);
                    }
                };
            }
            else {
                // Strips http: or https: and the forum path so that only the page name is tested;
                // a full thread link then starts with "viewthread.php", like a relative one.
                String idUrl = url.replaceAll("https?:", "").replace("//www.hkepc.com/forum/", "");
                // Thread and redirect links open ForumPostActivity, with the ThreadInfo parsed
                // from the full original url.
                if (idUrl.startsWith("viewthread.php") || idUrl.startsWith("redirect.php")) {
                    clickSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), ForumPostActivity.class);
                            ThreadInfo threadInfo = ThreadInfo.fromUrl(url);
                            intent.putExtra("forum_thread_parcelable", threadInfo);
                            view.getContext().startActivity(intent);
                        }
                    };
                } else if (idUrl.startsWith("forumdisplay.php")) {
                    clickSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(view.getContext(), ForumThreadActivity.class);
                            Forum forum = Forum.fromUrl(url);
                            intent.putExtra("forum_parcelable", forum);
                            view.getContext().startActivity(intent);
                        }
                    };
                } else {
                    /* Common link such open with browser */
                    if (url.startsWith("//")) {
                        // Protocol-relative links get https: prepended. Any other link, such as a
                        // full http URL outside the forum, keeps its URLSpan and default handling.
                        clickSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View view) {

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);

                                Uri data = Uri.parse("https:" + url);
                                intent.setData(data);

                                Intent chooser = Intent.createChooser(intent, "Choose");
                                view.getContext().startActivity(chooser);
                            }
                        };
                    }
                }
            }

            // Only a matched link has its URLSpan replaced, and the new span covers the same
            // range.
            if (clickSpan != null) {
                spannable.removeSpan(span);
                spannable.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}

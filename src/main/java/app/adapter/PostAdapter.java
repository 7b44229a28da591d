/*
 * Binds Post objects to list rows: author name, floor number with an optional secure icon, post
 * time, and the post body rendered from HTML. The constructor reads the image settings and the
 * theme attributes once, and bindPost uses them for every row. Views are addressed by their index
 * in getViewIds. All sizes derive from one sp text size, with the floor and time at 80% of it.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.AuthorDetailActivity;

import app.model.Post;

import html.HtmlImageGetter;

import app.forum3.CommonUtils;
import app.forum3.HtmlContentFormatter;

import java.util.List;

import app.core.AppPreferences;

import base.BaseListAdapter;

/**
 * The posts of one thread page. The post HTML is shown with its images, clickable thread, forum
 * and image links, and barred quotes. The author name opens the author's profile. The rows' long
 * press belongs to the list (PostFragment's context menu), so the post text only takes the clicks
 * on its links.
 */
public class PostAdapter extends BaseListAdapter
{
    /**
     * Size in sp of the author and body; floor and time use 80% of it, truncated to an int, so 15
     * gives 12.
     */
    private int textSize;
    /**
     * loadImages and playGif are read once here and handed to every HtmlImageGetter.
     */
    private boolean loadImages;
    private boolean playGif;
    // Attributes ids
    private int imagesIconRes, downloadIconRes, failedIconRes, secureIconRes;
    /**
     * Resolved by loadStyles and passed to HtmlContentFormatter on every bind.
     */
    private int quoteColor;

    public PostAdapter(LayoutInflater inflater, List posts, int textSize)
    {
        super(inflater, R.layout.post_list_item_view);
        setList(posts);
        this.textSize = textSize;
        AppPreferences sp = AppPreferences.getInstance(inflater.getContext());
        // Only premium users who turned image-click download on get the posted images on click.
        loadImages = (!sp.isPremium() || sp.isImageClickDownloadDisabled());
        playGif = sp.isPlayGif();
        // Must run before any bind, since bindPost reads the icon ids and the colour it sets.
        loadStyles(inflater.getContext());
    }

    private void loadStyles(Context context) {
        // Indexes 0–4 follow this attribute order. The resource values are fallbacks for themes
        // without them.
        TypedArray a = CommonUtils.obtainAttributes(context, AppPreferences.getInstance(context).getThemeResId(),
                new int[] { R.attr.icon_images, R.attr.icon_images_downloading, R.attr.icon_images_failed,
                        R.attr.icon_secure, R.attr.post_quote_color });
        // getResourceId gives the fallback when the theme lacks the attribute.
        imagesIconRes = a.getResourceId(0, R.drawable.ic_images);
        downloadIconRes = a.getResourceId(1, R.drawable.ic_images_download);
        failedIconRes = a.getResourceId(2, R.drawable.ic_images_failed);
        secureIconRes = a.getResourceId(3, R.drawable.ic_action_secure);
        quoteColor = a.getColor(4, context.getResources().getColor(R.color.post_quote_color));
        // The TypedArray goes back for reuse once all five values are read; it must not be read
        // after this.
        a.recycle();
    }

    /**
     * Posts are shown in a plain ListView, so there are no sticky headers: all posts share one.
     */
    @Override
    public long getHeaderId(int position)
    {
        return 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        // A recycled header view is returned as it is; otherwise an empty View stands in, as
        // getHeaderId gives every row the same header.
        return convertView != null ? convertView : new View(parent.getContext());
    }

    @Override
    public long getItemId(int position)
    {
        // Every list element must be a Post, or this cast throws ClassCastException; the post id
        // becomes the row id.
        return ((Post)getItem(position)).getPostId();
    }

    @Override
    protected int[] getViewIds()
    {
        // This order fixes the indexes bindPost uses, so reordering it means changing every index
        // there.
        return new int[] { R.id.tv_author, R.id.tv_floor, R.id.tv_post_time, R.id.tv_content };
    }

    @Override
    protected void bindView(int parentPosition, Object data)
    {
        // Same Post cast rule as getItemId.
        bindPost(parentPosition, (Post)data);
    }

    /**
     * View indexes follow getViewIds: 0 author, 1 floor, 2 post time, 3 content.
     */
    protected void bindPost(int parentPosition, final Post post)
    {
        setText(0, post.getAuthorName());
        getTextView(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Set on every bind, since a recycled row keeps the previous post's listener.
        getView(0).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(view.getContext(), AuthorDetailActivity.class);
                intent.putExtra("author_uid", post.getAuthorId());
                intent.putExtra("author", post.getAuthorName());
                view.getContext().startActivity(intent);
            }
        });

        // A post whose locked part was removed carries the secure icon after its floor.
        SpannableStringBuilder floor = new SpannableStringBuilder(
                getView(1).getContext().getString(R.string.post_floor_title, post.getFloor()));
        if (post.isLocked())
        {
            // Example: a floor text of length 3 grows to 5 with " L"; the span covers index 4 to
            // 5, the "L", and the space stays as a gap before the icon.
            int lastPos = floor.length();
            // "L" is a placeholder character that the ImageSpan draws as the secure icon.
            floor.append(" L");
            floor.setSpan(new ImageSpan(getView(1).getContext(), secureIconRes, ImageSpan.ALIGN_BOTTOM),
                    lastPos + 1, lastPos + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A post that is not locked gets the formatted floor text with no span.
        setText(1, floor);
        getTextView(1).setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(textSize * .8));

        // The time as the forum shows it, else the full time.
        setText(2, post.getTimeExtra() != null ? post.getTimeExtra() : post.getTime());
        getTextView(2).setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(textSize * .8));

        TextView content = getTextView(3);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        // Set before the text, so the text is kept as a Spannable for the link clicks. The movement
        // method makes the text focusable and clickable, which would take the row's long press
        // (the context menu) and focus; only touches on a link stay with the text.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setFocusable(false);
        content.setClickable(false);
        content.setLongClickable(false);

        // A new getter on every bind, tied to this row's content view and given the three icon ids
        // loadStyles resolved.
        HtmlImageGetter imageGetter = new HtmlImageGetter(content, loadImages, playGif, imagesIconRes,
                downloadIconRes, failedIconRes);
        // A post without HTML shows an empty text.
        Spanned html = Html.fromHtml(post.getHtml() != null ? post.getHtml() : "", imageGetter, null);
        // The formatter changes spans in place, so a non-Spannable result is copied into a
        // SpannableStringBuilder first.
        Spannable spannable = html instanceof Spannable ? (Spannable) html : new SpannableStringBuilder(html);
        HtmlContentFormatter.applyFormatting(content.getContext(), spannable, quoteColor);
        content.setText(spannable);
    }
}

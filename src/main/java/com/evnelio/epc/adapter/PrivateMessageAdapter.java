/*
 * Shows private messages as rows under date headers, where the header key and header text both
 * come from the part of each message's date text before the first space. The constructor reads
 * display flags from AppPreferences and the theme's icon resources once, and bindMessage reuses
 * them for every row. Each row shows the sender name and summary at the configured size, the full
 * date smaller, and the avatar loaded through Glide. When renderHtml is set, the summary is parsed
 * as HTML with an HtmlImageGetter built from those flags and icons.
 */
package com.evnelio.epc.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.evnelio.epc.R;

import app.model.PrivateMessage;

import html.HtmlImageGetter;

import app.forum3.CommonUtils;
import app.forum3.UrlUtils;

import java.util.List;

import app.core.AppPreferences;

import base.BaseListAdapter;

public class PrivateMessageAdapter extends BaseListAdapter
{
    private int textSize;
    private boolean renderHtml;
    private boolean linksClickable;
    private boolean showAvatars;
    // Attributes ids
    private int imagesIconRes, downloadIconRes, failedIconRes;

    public PrivateMessageAdapter(LayoutInflater inflater, List Data, int ts, boolean browsableLinks)
    {
        super(inflater, R.layout.pm_list_item_view);
        setList(Data);
        textSize = ts;
        // renderHtml takes the browsableLinks argument and decides for the whole adapter whether
        // summaries are parsed as HTML.
        renderHtml = browsableLinks;
        AppPreferences sp = AppPreferences.getInstance(inflater.getContext());
        // True when the user is not premium or has image click download disabled. The value is
        // passed unchanged to each HtmlImageGetter.
        linksClickable = (!sp.isPremium() || sp.isImageClickDownloadDisabled());
        showAvatars = sp.isPlayGif();
        loadIconResources(inflater.getContext());
    }

    private void loadIconResources(Context context) {
        // The attribute order fixes indexes 0 to 2 read below. A theme lacking an attribute falls
        // back to the bundled drawable, and the TypedArray is recycled once all three ids are
        // read.
        TypedArray a = CommonUtils.obtainAttributes(context, AppPreferences.getInstance(context).getThemeResId(),
                new int[] { R.attr.icon_images, R.attr.icon_images_downloading, R.attr.icon_images_failed});
        imagesIconRes = a.getResourceId(0, R.drawable.ic_images);
        downloadIconRes = a.getResourceId(1, R.drawable.ic_images_download);
        failedIconRes = a.getResourceId(2, R.drawable.ic_images_failed);
        a.recycle();
    }

    @Override
    public long getHeaderId(int position) {
        PrivateMessage message = (PrivateMessage) getItem(position);
        // Messages whose date text has the same first word get the same id, and getHeaderView
        // splits the same way, so the title matches the key. With no space in the text, the whole
        // string is used.
        return message.getDateText().split(" ")[0].hashCode();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.notice_list_header_view, null);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // header text is the part before the first space
        PrivateMessage message = (PrivateMessage) getItem(position);
        holder.headerName.setText(message.getDateText().split(" ")[0]);
        return convertView;
    }

    @Override
    public long getItemId(int position)
    {
        return ((PrivateMessage)getItem(position)).getId();
    }

    @Override
    protected int[] getViewIds()
    {
        return new int[] { R.id.tv_username,  R.id.tv_summary, R.id.tv_reply_date, R.id.iv_icon };
    }

    @Override
    protected void bindView(int parentPosition, Object data)
    {
        bindMessage(parentPosition, (PrivateMessage)data);
    }

    protected void bindMessage(int parentPosition, PrivateMessage message)
    {
        setText(0, message.getUserName());
        getTextView(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        CharSequence summary;
        if (renderHtml) {
            TextView view = getTextView(1);
            HtmlImageGetter imageGetter = new HtmlImageGetter(view, linksClickable, showAvatars, imagesIconRes,
                    downloadIconRes, failedIconRes);
            view.setLinksClickable(true);
            // LinkMovementMethod lets links inside the parsed HTML respond to taps.
            view.setMovementMethod(LinkMovementMethod.getInstance());
            summary = Html.fromHtml(message.getMessage(), imageGetter, null);
        } else {
            summary = message.getMessage();
        }
        setText(1, summary);
        getTextView(1).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        getTextView(2).setText(message.getDateText());
        // The date uses 80% of the text size truncated to an int, so 16 gives 12.8 and then 12.
        getTextView(2).setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(textSize * .8));

        Context context = getView(3).getContext();

        // The avatar URL passes through UrlUtils.withScheme before Glide loads it into iv_icon,
        // the fourth view id.
        Glide.with(context).load(UrlUtils.withScheme(message.getAvatarUrl())).into((ImageView)getView(3));
    }

    static class HeaderViewHolder
    {
        @BindView(R.id.txt_page_header) TextView headerName;
        HeaderViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }

    abstract static class ViewHolder {
    }
}

/*
 * Shows notice items in a sticky-header list with one header per page number. The base list
 * adapter inflates notice_list_item_view and calls bindView for each item. bindNotice fills
 * content, summary and time in the index order of getViewIds. getHeaderView formats the page
 * number into a reused header row, and row ids are plain positions.
 */
package com.evnelio.epc.adapter;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnelio.epc.R;

import app.model.NoticeItem;

import java.util.List;

import app.ui.ViewUtils;

import base.BaseListAdapter;

/**
 * Notices grouped under page headers. A new notice is shown in bold.
 */
public class ForumNoticeAdapter extends BaseListAdapter
{
    /**
     * Size in sp for content and summary, and the base of the smaller time size.
     */
    private int textSize;

    public ForumNoticeAdapter(LayoutInflater inflater, List items, int textSize)
    {
        super(inflater, R.layout.notice_list_item_view);
        setList(items);
        this.textSize = textSize;
    }

    @Override
    public long getHeaderId(int position)
    {
        // Consecutive notices of the same page share a header.
        return ((NoticeItem) getItem(position)).getPage();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.notice_list_header_view, null);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        NoticeItem notice = (NoticeItem) getItem(position);
        String pageStr = parent.getContext().getString(R.string.thread_page_num_title);
        // E.g. page 3 is passed as the only format argument to the thread_page_num_title string.
        holder.pageHeader.setText(String.format(pageStr, notice.getPage()));
        return convertView;
    }

    @Override
    public long getItemId(int position)
    {
        // Position ids change whenever items are added or removed above a row.
        return position;
    }

    @Override
    protected int[] getViewIds()
    {
        return new int[] { R.id.tv_content, R.id.tv_summary, R.id.tv_reply_date };
    }

    @Override
    protected void bindView(int parentPosition, Object data)
    {
        bindNotice(parentPosition, (NoticeItem)data);
    }

    /**
     * View indexes follow getViewIds: 0 content, 1 summary (the quoted text), 2 time. A part the
     * notice lacks is hidden.
     */
    protected void bindNotice(int parentPosition, NoticeItem notice)
    {
        // The style is set on every bind, since a recycled row keeps the previous notice's.
        int style = notice.isNew() ? Typeface.BOLD : Typeface.NORMAL;

        setText(0, notice.getContent());
        getTextView(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        getTextView(0).setTypeface(null, style);
        ViewUtils.setGone(getView(0), isEmpty(notice.getContent()));

        setText(1, notice.getSummary());
        getTextView(1).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        getTextView(1).setTypeface(null, style);
        ViewUtils.setGone(getView(1), isEmpty(notice.getSummary()));

        // Unlike the two views above, the time view is never hidden here.
        setText(2, notice.getTitle());
        // The time uses 80% of the text size, truncated, as the message list does.
        getTextView(2).setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(textSize * .8));
    }

    private static boolean isEmpty(String text)
    {
        // Text of only whitespace counts as empty, so e.g. a summary of "  " hides its view.
        return text == null || text.trim().length() == 0;
    }

    static class HeaderViewHolder
    {
        @BindView(R.id.txt_page_header) TextView pageHeader;
        HeaderViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}

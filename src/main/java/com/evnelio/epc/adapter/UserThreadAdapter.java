/*
 * Lists a user's threads under headers keyed by each thread's getStatus value, which the header
 * formats into the page number string. Theme colors and the locked icon are resolved once in the
 * constructor and reused by bindThread. bindThread builds the subject as spanned text: an optional
 * colored note prefix, the title, and an icon for locked threads, all colored as sticky or normal.
 * The other two views get the summary and a link and caption pair.
 */
package com.evnelio.epc.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnelio.epc.R;

import app.model.ThreadInfo;

import app.forum3.CommonUtils;

import java.util.List;

import app.core.AppPreferences;

import base.BaseListAdapter;

public class UserThreadAdapter extends BaseListAdapter
{
    int normalTextColor, stickyTextColor, tagColor;
    private int textSize;
    int secureIconRes;

    public UserThreadAdapter(LayoutInflater inflater, List items, int textSize)
    {
        super(inflater, R.layout.user_thread_list_item_view);
        setList(items);
        this.textSize = textSize;
        loadStyles(inflater.getContext());
    }

    /**
     * Attribute order fixes indexes 0 to 3 read below. Missing theme attributes fall back to the
     * app's color and drawable resources, and the array is recycled after reading.
     */
    private void loadStyles(Context context) {
        AppPreferences sp = AppPreferences.getInstance(context);
        TypedArray a = CommonUtils.obtainAttributes(context, sp.getThemeResId(),
                new int[] { R.attr.forum_thread_tag_color, R.attr.forum_thread_text_normal_color, R.attr.forum_thread_text_sticky_color, R.attr.icon_secure });
        tagColor = a.getColor(0, context.getResources().getColor(R.color.forum_thread_tag_color));
        normalTextColor = a.getColor(1, context.getResources().getColor(R.color.forum_thread_normal_color));
        stickyTextColor = a.getColor(2, context.getResources().getColor(R.color.forum_thread_sticky_color));
        secureIconRes = a.getResourceId(3, R.drawable.ic_action_secure);
        a.recycle();
    }

    @Override
    public long getHeaderId(int position)
    {
        ThreadInfo thread = (ThreadInfo) getItem(position);
        // The status value is both the header key here and the number shown by getHeaderView, so
        // the two stay in step.
        return thread.getStatus();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.thread_list_header_view, null);
            holder = new HeaderViewHolder(convertView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        ThreadInfo thread = (ThreadInfo) getItem(position);

        String pageStr = parent.getContext().getString(R.string.thread_page_num_title);
        holder.pageHeader.setText(String.format(pageStr, thread.getStatus()));

        return convertView;
    }

    @Override
    public long getItemId(int position)
    {
        return ((ThreadInfo)getItem(position)).getTid();
    }

    @Override
    protected int[] getViewIds()
    {
        return new int[] { R.id.tv_subject, R.id.tv_forum_name, R.id.tv_last_reply_date };
    }

    @Override
    protected void bindView(int parentPosition, Object data)
    {
        bindThread(parentPosition, (ThreadInfo)data);
    }

    protected void bindThread(int parentPosition, ThreadInfo thread)
    {
        // Subject
        TextView subject = (TextView) findView(0, TextView.class);
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        if (thread.getNote()!=null && thread.getNote().length()>0)
        {
            ssb.append(thread.getNote() + " ");
            // The color span covers only the note, not the trailing space: note "Hot" gives "Hot "
            // with the span over 0 to 3.
            ssb.setSpan(new ForegroundColorSpan(tagColor), 0, thread.getNote().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ssb.append(thread.getTitle());

        // The length is taken before the placeholder is appended, so the image span covers exactly
        // that one character. With note "Hot" and title "Abc", the span runs from 7 to 8.
        int lastNumPos = ssb.length();
        if (thread.isLocked())
        {
            ImageSpan isp = new ImageSpan(subject.getContext(), secureIconRes, ImageSpan.ALIGN_BOTTOM);
            // The "L" is never shown as text, because the ImageSpan draws the secure icon in its
            // place.
            ssb.append("L");
            ssb.setSpan(isp, lastNumPos, lastNumPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        subject.setTextColor(thread.isSticky() ? stickyTextColor : normalTextColor);

        // The second and third view ids are tv_forum_name and tv_last_reply_date, which receive
        // the summary and this link and caption pair.
        String lastCat = thread.getLink() + " | " + thread.getCaption();

        setText(0, ssb);
        getTextView(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        setText(1, thread.getSummary());
        setText(2, lastCat);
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

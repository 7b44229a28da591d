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
import app.ui.ViewUtils;

import base.BaseListAdapter;

/**
 * Thread rows grouped under page headers, using getStatus as the page number. The forum name
 * (getSummary) is shown only for lists that mix forums, such as the newest threads and search.
 */
public class ForumThreadAdapter extends BaseListAdapter
{
    int normalTextColor, stickyTextColor, tagColor;
    private int textSize;
    private boolean showForumName;
    int secureIconRes;

    public ForumThreadAdapter(LayoutInflater inflater, List Data, int ts)
    {
        this(inflater, Data, ts, false);
    }

    public ForumThreadAdapter(LayoutInflater inflater, List Data, int ts, boolean forumName)
    {
        super(inflater, R.layout.thread_list_item_view);
        setList(Data);
        textSize = ts;
        showForumName = forumName;
        loadStyles(inflater.getContext());
    }

    private void loadStyles(Context context) {
        AppPreferences sp = AppPreferences.getInstance(context);
        // Indexes 0–3 follow this attribute order: tag, normal, sticky, secure icon. The resource
        // values are fallbacks for themes without them.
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
        // Consecutive threads of the same page share a header.
        return ((ThreadInfo) getItem(position)).getStatus();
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

        ThreadInfo ttl = (ThreadInfo) getItem(position);

        String pageStr = parent.getContext().getString(R.string.thread_page_num_title);
        holder.pageHeader.setText(String.format(pageStr, ttl.getStatus()));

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

    /**
     * View indexes follow getViewIds: 0 subject, 1 forum name, 2 last reply date and author.
     */
    protected void bindThread(int parentPosition, ThreadInfo tdrTtl)
    {
        TextView subject = (TextView) findView(0, TextView.class);
        SpannableStringBuilder ssb = new SpannableStringBuilder();

        // The thread type tag goes before the title, in the tag color.
        if (tdrTtl.getNote()!=null && tdrTtl.getNote().length()>0)
        {
            ssb.append(tdrTtl.getNote() + " ");
            ssb.setSpan(new ForegroundColorSpan(tagColor), 0, tdrTtl.getNote().length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ssb.append(tdrTtl.getTitle());

        int lastNumPos = ssb.length();
        if (tdrTtl.isLocked())
        {
            // "L" is a placeholder character that the ImageSpan draws as the secure icon.
            ImageSpan isp = new ImageSpan(subject.getContext(), secureIconRes, ImageSpan.ALIGN_BOTTOM);
            ssb.append("L");
            ssb.setSpan(isp, lastNumPos, lastNumPos + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Set on every bind, since a recycled row keeps the previous thread's color.
        subject.setTextColor(tdrTtl.isSticky() ? stickyTextColor : normalTextColor);

        setText(0, ssb);
        getTextView(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        ViewUtils.setGone(getView(1), !showForumName);
        setText(1, tdrTtl.getSummary());

        setText(2, joinLastReply(tdrTtl.getLink(), tdrTtl.getCaption()));
    }

    /**
     * The last reply time and its author, e.g. "A" and "B" give "A | B"; a missing part is left
     * out with its separator.
     */
    static String joinLastReply(String time, String author)
    {
        if (time == null || time.length() == 0)
        {
            return author;
        }
        if (author == null || author.length() == 0)
        {
            return time;
        }
        return time + " | " + author;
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

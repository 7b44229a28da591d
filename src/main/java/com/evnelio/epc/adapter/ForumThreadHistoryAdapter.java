/*
 * Lists thread history entries under headers that bucket each entry by how long before a fixed
 * reference time its getLastPostId value falls, read as epoch milliseconds. The constructor takes
 * the reference time once, rounded down to the hour. getHeaderId computes the bucket, and
 * getHeaderView turns it into a just-now, hours or days title. Each row shows the title at the
 * configured size and the same value formatted as date and time.
 */
package com.evnelio.epc.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnelio.epc.R;

import app.model.ThreadInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import base.BaseListAdapter;

public class ForumThreadHistoryAdapter extends BaseListAdapter
{
    final int hourMillis = 1000 * 60 * 60;
    private Calendar calendar;
    private int textSize;

    public ForumThreadHistoryAdapter(LayoutInflater inflater, List list, int textSize)
    {
        super(inflater, R.layout.history_thread_list_item_view);
        setList(list);
        // Zeroing minutes and seconds, with milliseconds left as they are, pins the reference near
        // the top of the current hour. It is never refreshed afterwards.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        this.textSize = textSize;
    }

    @Override
    public long getHeaderId(int position)
    {
        // Every entry newer than the reference time gets header id 0.
        if (calendar.getTime().getTime() < ((ThreadInfo)getItem(position)).getLastPostId())
            return 0;

        // Whole hours elapsed, plus one: an entry 1.5 hours old gives 5,400,000 / 3,600,000 = 1,
        // then 2.
        long hours = (calendar.getTime().getTime() - ((ThreadInfo)getItem(position)).getLastPostId()) / (hourMillis);
        hours += 1;

        // Past a day, the count is floored to whole days expressed in hours, so 31 becomes 24 and
        // 51 becomes 48, and entries of the same day share one id.
        if (hours > 24)
        {
            hours = (hours / 24) * 24;
        }

        return hours;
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

        long hours = getHeaderId(position);
        String hourStr;
        // Ids are 0, 1 to 24, or multiples of 24. Any id of 24 or more is shown as a day count, so
        // 48 shows 2.
        if (hours  == 0)
        {
            hourStr = parent.getContext().getString(R.string.history_page_just_title);
        }
        else if (hours  >=  24)
        {
            hourStr = parent.getContext().getString(R.string.history_page_day_title);
            hours = hours / 24;
        }
        else
        {
            hourStr = parent.getContext().getString(R.string.history_page_hour_title);
        }
        holder.pageHeader.setText(String.format(hourStr, hours));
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
        return new int[] { R.id.tv_subject, R.id.tv_author };
    }

    @Override
    protected void bindView(int parentPosition, Object data)
    {
        bindThread(parentPosition, (ThreadInfo)data);
    }

    protected void bindThread(int parentPosition, ThreadInfo thread)
    {
        setText(0, thread.getTitle());
        getTextView(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateTimeStr = simpleDateFormat.format(new Date(thread.getLastPostId()));
        setText(1, dateTimeStr);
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

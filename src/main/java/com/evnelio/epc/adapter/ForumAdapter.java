/*
 * Turns Forum items into the rows of a sticky-header list. The base list adapter inflates
 * forum_list_item_view and calls bindView for each item. bindForum then fills the name, icon and
 * favourite views in the index order that getViewIds returns. Header ids come from the group name,
 * and getHeaderView writes that name into a reused header row. The favourite icon is resolved from
 * the theme once, in the constructor, and row ids are forum ids.
 */
package com.evnelio.epc.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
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

import app.model.Forum;

import app.forum2.HttpConnector;
import app.forum3.CommonUtils;

import java.util.List;

import app.core.AppPreferences;
import app.ui.ViewUtils;

import base.BaseListAdapter;

/**
 * Forums under sticky headers of their group name. A sub forum is shown indented under its
 * parent, and a favourite forum carries the favourite icon.
 */
public class ForumAdapter extends BaseListAdapter
{
    /**
     * Size in sp for the forum name, applied on every bind.
     */
    private int textSize;
    /**
     * Resolved once in the constructor and set on every row's favourite view.
     */
    private int favoriteIconRes;

    public ForumAdapter(LayoutInflater inflater, List items, int textSize)
    {
        super(inflater, R.layout.forum_list_item_view);
        setList(items);
        this.textSize = textSize;
        loadIconResources(inflater.getContext());
    }

    private void loadIconResources(Context context) {
        // The drawable is the fallback for themes without the attribute.
        TypedArray a = CommonUtils.obtainAttributes(context, AppPreferences.getInstance(context).getThemeResId(),
                new int[] { R.attr.icon_favorite });
        favoriteIconRes = a.getResourceId(0, R.drawable.ic_favorite);
        // The typed array must be recycled once its value is read.
        a.recycle();
    }

    @Override
    public long getHeaderId(int position)
    {
        // Consecutive forums of one group share a header. Distinct names with equal hash codes
        // would also be merged.
        String groupName = ((Forum) getItem(position)).getGroupName();
        // A forum without a group name gets header id 0.
        return groupName != null ? groupName.hashCode() : 0;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderViewHolder holder;
        if (convertView == null)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without a parent, so the layout params on the header's root are not
            // applied.
            convertView = inflater.inflate(R.layout.thread_list_header_view, null);
            holder = new HeaderViewHolder(convertView);
            // The holder rides on the view's tag, so a reused header skips the view lookup.
            convertView.setTag(holder);
        }
        else
        {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        holder.groupName.setText(((Forum) getItem(position)).getGroupName());
        return convertView;
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are forum ids rather than positions.
        return ((Forum)getItem(position)).getForumId();
    }

    @Override
    protected int[] getViewIds()
    {
        return new int[] { R.id.tv_forum_name, R.id.iv_icon, R.id.iv_favorite };
    }

    @Override
    protected void bindView(int parentPosition, Object data)
    {
        bindForum(parentPosition, (Forum)data);
    }

    /**
     * View indexes follow getViewIds: 0 name, 1 forum icon, 2 favourite icon.
     */
    protected void bindForum(int parentPosition, Forum forum)
    {
        setText(0, getDisplayName(forum));
        getTextView(0).setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // The icon is read from the configured forum address, as the pages are.
        ImageView icon = (ImageView) getView(1);
        Glide.with(icon.getContext()).load(HttpConnector.toBaseUrl(forum.getImageUrl())).into(icon);

        ImageView favorite = (ImageView) getView(2);
        favorite.setImageResource(favoriteIconRes);
        // Rows are recycled, so the visibility is set both ways: shown for a favourite, gone
        // otherwise.
        ViewUtils.setGone(favorite, !forum.isFavorite());
    }

    /**
     * The list parser gives a sub forum its display name. A forum read back from the database has
     * its parent but no display name, so the parser's prefix is put before its name here.
     */
    private static String getDisplayName(Forum forum)
    {
        // E.g. a sub forum named News whose display name is also News shows as " >  News". A top
        // forum, or a sub forum whose display name differs from its name, keeps its display name.
        if (forum.getParent() != null && TextUtils.equals(forum.getDisplayName(), forum.getName()))
        {
            return " >  " + forum.getName();
        }
        return forum.getDisplayName();
    }

    static class HeaderViewHolder
    {
        /**
         * Filled by the generated binding, which throws if the header layout lacks this id.
         */
        @BindView(R.id.txt_page_header) TextView groupName;
        HeaderViewHolder(View view)
        {
            ButterKnife.bind(this, view);
        }
    }
}

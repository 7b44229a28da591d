/*
 * Adds one switch to the rows that UserThreadAdapter binds. After the parent fills a thread row,
 * view index 1 is hidden unless the adapter was built to show the forum name.
 */
package com.evnelio.epc.adapter;

import android.view.LayoutInflater;

import app.model.ThreadInfo;

import java.util.List;

import app.ui.ViewUtils;

/**
 * UserThreadAdapter's rows, where the forum name (getSummary) is shown only for lists that mix
 * forums, such as the newest threads and search.
 */
public class ForumThreadAdapter extends UserThreadAdapter
{
    private boolean showForumName;

    public ForumThreadAdapter(LayoutInflater inflater, List items, int textSize)
    {
        // Without the flag the forum name is hidden.
        this(inflater, items, textSize, false);
    }

    public ForumThreadAdapter(LayoutInflater inflater, List items, int textSize, boolean forumName)
    {
        super(inflater, items, textSize);
        showForumName = forumName;
    }

    @Override
    protected void bindThread(int parentPosition, ThreadInfo thread)
    {
        super.bindThread(parentPosition, thread);
        // Runs after the parent's bind, so the parent's binding cannot leave the view shown.
        ViewUtils.setGone(getView(1), !showForumName);
    }
}

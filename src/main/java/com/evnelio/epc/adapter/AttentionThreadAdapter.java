/*
 * Reuses ForumThreadAdapter's thread rows with the forum name turned on, since the followed
 * threads come from several forums.
 */
package com.evnelio.epc.adapter;

import android.view.LayoutInflater;

import java.util.List;

/**
 * The threads the user follows, from all forums: thread rows with their forum name, grouped under
 * page headers.
 */
public class AttentionThreadAdapter extends ForumThreadAdapter
{
    public AttentionThreadAdapter(LayoutInflater inflater, List items, int textSize)
    {
        super(inflater, items, textSize, true);
    }
}

package com.evnelio.epc.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelio.epc.R;

public class ForumThreadAdapter$HeaderViewHolder_ViewBinding implements Unbinder
{
    private ForumThreadAdapter.HeaderViewHolder target;

    /**
     * Binds pageHeader and throws if the header layout lacks txt_page_header.
     */
    public ForumThreadAdapter$HeaderViewHolder_ViewBinding(ForumThreadAdapter.HeaderViewHolder target, View source)
    {
        this.target = target;

        target.pageHeader = Utils.findRequiredViewAsType(source, R.id.txt_page_header, "field 'pageHeader'",
                TextView.class);
    }

    @Override
    public void unbind()
    {
        ForumThreadAdapter.HeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so any later unbind throws.
        this.target = null;

        target.pageHeader = null;
    }
}

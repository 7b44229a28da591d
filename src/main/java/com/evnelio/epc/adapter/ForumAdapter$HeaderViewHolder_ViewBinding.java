/*
 * Binds and clears the group name view of a ForumAdapter header holder. The constructor looks the
 * view up in the inflated header and stores it on the holder. unbind drops both that field and the
 * binding's own reference.
 */
package com.evnelio.epc.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelio.epc.R;

public class ForumAdapter$HeaderViewHolder_ViewBinding implements Unbinder
{
    private ForumAdapter.HeaderViewHolder target;

    /**
     * Binds groupName and throws if the header layout lacks txt_page_header.
     */
    public ForumAdapter$HeaderViewHolder_ViewBinding(ForumAdapter.HeaderViewHolder target, View source)
    {
        this.target = target;

        target.groupName = Utils.findRequiredViewAsType(source, R.id.txt_page_header, "field 'groupName'",
                TextView.class);
    }

    @Override
    public void unbind()
    {
        ForumAdapter.HeaderViewHolder target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.groupName = null;
    }
}

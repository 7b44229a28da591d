/*
 * Binds the header holder's pageHeader field to the TextView with id txt_page_header in the source
 * view. Unbind clears that field and drops the stored target, so a second unbind throws
 * IllegalStateException and leaves the holder alone.
 */
package com.evnelio.epc.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelio.epc.R;

public class ForumThreadHistoryAdapter$HeaderViewHolder_ViewBinding implements Unbinder
{
    private ForumThreadHistoryAdapter.HeaderViewHolder target;

    public ForumThreadHistoryAdapter$HeaderViewHolder_ViewBinding(ForumThreadHistoryAdapter.HeaderViewHolder target,
            View source)
    {
        this.target = target;

        // ButterKnife's required lookup fails with an exception that names the field if the layout
        // lacks this id.
        target.pageHeader = Utils.findRequiredViewAsType(source, R.id.txt_page_header, "field 'pageHeader'",
                TextView.class);
    }

    @Override
    public void unbind()
    {
        ForumThreadHistoryAdapter.HeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.pageHeader = null;
    }
}

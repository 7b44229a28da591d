/*
 * Binds and clears the page header text of a ForumNoticeAdapter header holder. The constructor
 * finds txt_page_header in the inflated header and stores it on the holder. unbind clears both
 * that field and the binding's own reference to the holder, so the holder stops keeping the view.
 */
package com.evnelio.epc.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelio.epc.R;

public class ForumNoticeAdapter$HeaderViewHolder_ViewBinding implements Unbinder
{
    private ForumNoticeAdapter.HeaderViewHolder target;

    /**
     * Binds pageHeader and throws if the header layout lacks txt_page_header.
     */
    public ForumNoticeAdapter$HeaderViewHolder_ViewBinding(ForumNoticeAdapter.HeaderViewHolder target, View source)
    {
        this.target = target;

        target.pageHeader = Utils.findRequiredViewAsType(source, R.id.txt_page_header, "field 'pageHeader'",
                TextView.class);
    }

    @Override
    public void unbind()
    {
        ForumNoticeAdapter.HeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // target is cleared first, so any later unbind throws.
        this.target = null;

        target.pageHeader = null;
    }
}

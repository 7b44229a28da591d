/*
 * Binds the header holder's headerName field to the TextView with id txt_page_header in the source
 * view. Unbind clears that field and drops the target, so calling unbind twice throws
 * IllegalStateException.
 */
package com.evnelio.epc.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelio.epc.R;

public class PrivateMessageAdapter$HeaderViewHolder_ViewBinding implements Unbinder
{
    private PrivateMessageAdapter.HeaderViewHolder target;

    public PrivateMessageAdapter$HeaderViewHolder_ViewBinding(PrivateMessageAdapter.HeaderViewHolder target, View source)
    {
        this.target = target;

        // The required lookup fails with an exception naming headerName if the layout lacks this
        // id.
        target.headerName = Utils.findRequiredViewAsType(source, R.id.txt_page_header, "field 'headerName'",
                TextView.class);
    }

    @Override
    public void unbind()
    {
        PrivateMessageAdapter.HeaderViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headerName = null;
    }
}

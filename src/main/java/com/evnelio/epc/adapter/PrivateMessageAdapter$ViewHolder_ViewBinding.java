/*
 * Binding class for the private message row holder. The constructor looks up the TextView with id
 * tv_username in the source view, and ButterKnife's required lookup throws if the layout does not
 * contain that id.
 */
package com.evnelio.epc.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelio.epc.R;

public class PrivateMessageAdapter$ViewHolder_ViewBinding implements Unbinder {

    private PrivateMessageAdapter.ViewHolder target;

    public PrivateMessageAdapter$ViewHolder_ViewBinding(PrivateMessageAdapter.ViewHolder holder, View source) {
        TextView usernameView = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'username'",
                TextView.class);
        // the holder has no field to receive the view
        throw null;
    }

    @Override
    public void unbind()
    {
        throw new IllegalStateException("Bindings already cleared.");
    }
}

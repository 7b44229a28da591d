/*
 * Binds and clears the six views of a UserDetailFragment for ButterKnife. The constructor looks
 * each one up by id in source and casts it to its view type, failing when one is missing; unbind
 * nulls all six fields and detaches from the fragment, so a second call throws
 * IllegalStateException.
 */
package com.evnelio.epc.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelio.epc.R;

public class UserDetailFragment_ViewBinding implements Unbinder
{
    private UserDetailFragment target;

    public UserDetailFragment_ViewBinding(UserDetailFragment target, View source)
    {
        this.target = target;

        target.usernameTextView = Utils.findRequiredViewAsType(source, R.id.tv_username, "field 'usernameTextView'", TextView.class);
        target.groupTextView = Utils.findRequiredViewAsType(source, R.id.tv_group, "field 'groupTextView'", TextView.class);
        target.uidTextView = Utils.findRequiredViewAsType(source, R.id.tv_uid, "field 'uidTextView'", TextView.class);
        target.regDateTextView = Utils.findRequiredViewAsType(source, R.id.tv_reg_date, "field 'regDateTextView'", TextView.class);
        target.avatarImage = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'avatarImage'", ImageView.class);
        target.pmButton = Utils.findRequiredViewAsType(source, R.id.btn_pm, "field 'pmButton'", Button.class);
    }

    @Override
    public void unbind()
    {
        UserDetailFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so a null target marks the bindings as already gone.
        this.target = null;

        target.usernameTextView = null;
        target.groupTextView = null;
        target.uidTextView = null;
        target.regDateTextView = null;
        target.avatarImage = null;
        target.pmButton = null;
    }
}

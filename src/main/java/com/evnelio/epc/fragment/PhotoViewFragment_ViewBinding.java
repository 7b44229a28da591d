/*
 * Binds and clears photoImageView of a PhotoViewFragment for ButterKnife: the constructor finds
 * the iv_photo ImageView in source, failing if it is missing, and unbind nulls the field, throwing
 * if called a second time.
 */
package com.evnelio.epc.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelio.epc.R;

public class PhotoViewFragment_ViewBinding implements Unbinder
{
    private PhotoViewFragment target;

    public PhotoViewFragment_ViewBinding(PhotoViewFragment target, View source)
    {
        this.target = target;

        target.photoImageView = Utils.findRequiredViewAsType(source, R.id.iv_photo, "field 'photoImageView'", ImageView.class);
    }

    @Override
    public void unbind()
    {
        PhotoViewFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.photoImageView = null;
    }
}

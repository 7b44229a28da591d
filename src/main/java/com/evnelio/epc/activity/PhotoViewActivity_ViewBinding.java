/*
 * Looks up the pager and indicator views by id and assigns them to the activity's bound fields.
 * unbind clears them, and the binding can be cleared only once.
 */
package com.evnelio.epc.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelio.epc.R;
import com.viewpagerindicator.UnderlinePageIndicator;

public class PhotoViewActivity_ViewBinding implements Unbinder {
    private PhotoViewActivity target;

    /**
     * With no explicit root, the views are looked up in the activity window's decor view.
     */
    public PhotoViewActivity_ViewBinding(PhotoViewActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PhotoViewActivity_ViewBinding(PhotoViewActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an error naming the field if the id is missing or the
        // view has another type.
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.vp_pages, "field 'viewPager'", ViewPager.class);
        target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.upi_header, "field 'pageIndicator'", UnderlinePageIndicator.class);
    }

    @Override
    public void unbind() {
        // The target is cleared before the fields, so a second unbind call throws instead of
        // silently doing nothing.
        PhotoViewActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.viewPager = null;
        target.pageIndicator = null;
    }
}

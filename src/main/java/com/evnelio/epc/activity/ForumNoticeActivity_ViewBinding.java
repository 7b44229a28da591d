/*
 * ButterKnife binding for ForumNoticeActivity. The constructor looks up the tpi_header and
 * vp_pages views inside the given view and assigns them to the activity's indicator and pager
 * fields; findRequiredViewAsType fails if a view is missing or has another type. unbind clears
 * both fields and the target.
 */
package com.evnelio.epc.activity;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evnelio.epc.R;
import com.viewpagerindicator.TitlePageIndicator;

public class ForumNoticeActivity_ViewBinding implements Unbinder {
    private ForumNoticeActivity target;

    public ForumNoticeActivity_ViewBinding(ForumNoticeActivity activity) {
        // Searches the window's decor view, so setContentView must run before binding.
        this(activity, activity.getWindow().getDecorView());
    }

    public ForumNoticeActivity_ViewBinding(ForumNoticeActivity target, View view) {
        this.target = target;
        target.indicator = Utils.findRequiredViewAsType(view, R.id.tpi_header, "field 'indicator'", TitlePageIndicator.class);
        target.pager = Utils.findRequiredViewAsType(view, R.id.vp_pages, "field 'pager'", ViewPager.class);
    }

    @Override
    public void unbind() {
        ForumNoticeActivity target = this.target;
        // The target is cleared on the first unbind, so a second call throws.
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.indicator = null;
            target.pager = null;
        }
    }
}

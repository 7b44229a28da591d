/*
 * Shows a list of image URLs passed in the launching intent as swipeable pages, with an underline
 * indicator tracking the current page. It closes at once if there is no intent or the list is
 * missing or empty. The adapter gets the fragment manager, the URL list and a theme-dependent
 * picture icon, and the indicator is attached to the pager at the requested start page.
 */
package com.evnelio.epc.activity;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evnelio.epc.R;
import com.viewpagerindicator.UnderlinePageIndicator;

import app.core.AppPreferences;
import app.core.ToolbarListener;
import app.forum3.CommonUtils;
import adapter.PhotoPagerAdapter;
import base.BaseActivity;

import java.util.ArrayList;

public class PhotoViewActivity extends BaseActivity implements ToolbarListener {
    @BindView(R.id.vp_pages)
    ViewPager viewPager;

    @BindView(R.id.upi_header)
    UnderlinePageIndicator pageIndicator;

    /**
     * Reads the icon_picture attribute from the theme chosen in app preferences and falls back to
     * the built-in picture drawable if the theme does not define it. The TypedArray must be
     * recycled after the read.
     */
    private int getPictureIconResId() {
        TypedArray a = CommonUtils.obtainAttributes(this, AppPreferences.getInstance(this).getThemeResId(), new int[]{R.attr.icon_picture});
        int resId = a.getResourceId(0, R.drawable.ic_action_picture);
        a.recycle();
        return resId;
    }

    /**
     * Required by ToolbarListener; this screen needs no loaded data, so it does nothing.
     */
    @Override
    public void onDataLoaded(Object data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_view);

        ButterKnife.bind(this);
        setupToolbar();

        final Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        final ArrayList<String> imageUrlArray = intent.getStringArrayListExtra("image_url_array");
        // Index of the page to show first, 0 when the extra is absent.
        final int initPosition = intent.getIntExtra("init_img_pos", 0);

        if (imageUrlArray == null || imageUrlArray.size() == 0) {
            finish();
            return;
        }

        PhotoPagerAdapter adapter = new PhotoPagerAdapter(getSupportFragmentManager(),
                this, imageUrlArray, getPictureIconResId());
        viewPager.setAdapter(adapter);
        // The indicator is given the pager and the start position, so the pager opens on that page
        // rather than the first.
        pageIndicator.setViewPager(viewPager, initPosition);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up button just closes the viewer.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Pages through a list of image URLs, one PhotoViewFragment per URL, each built with the same
 * default image id. Being a FragmentStatePagerAdapter, it lets pages far from the shown one be
 * dropped and rebuilt later from the URL at their position.
 */
package adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evnelio.epc.fragment.PhotoViewFragment;

import java.util.List;

/**
 * One PhotoViewFragment per image url. Only the page shown gets its options menu.
 */
public class PhotoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The list is stored as passed, not copied, so its size at each getCount call sets the page
     * count.
     */
    private final List<String> imageUrls;

    private final int defaultImageId;

    public PhotoPagerAdapter(FragmentManager fm, Context context, List<String> imageUrls, int defaultImageId) {
        super(fm);
        this.imageUrls = imageUrls;
        this.defaultImageId = defaultImageId;
    }

    @Override
    public Fragment getItem(int position) {
        return PhotoViewFragment.newInstance(imageUrls.get(position), defaultImageId);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }
}

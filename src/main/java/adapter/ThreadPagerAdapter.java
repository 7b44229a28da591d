/*
 * Gives a pager one NoticeFragment page with a numbered title. Pages are numbered from 1 while
 * pager positions start at 0, so position 0 builds the fragment for page 1.
 */
package adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evnelio.epc.R;

import app.forum.NoticeFragment;

/**
 * ForumNoticeActivity's pager. NoticeFragment loads the following notice pages itself as its list
 * is scrolled, so the pager holds the one list that starts on the first page.
 */
public class ThreadPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Read once from the context's resources; getPageTitle fills it with the page number, so
     * position 0 gets the title for page 1.
     */
    private final String titleFormat;

    public ThreadPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        titleFormat = context.getString(R.string.thread_page_num_title);
    }

    @Override
    public Fragment getItem(int position) {
        return NoticeFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return String.format(titleFormat, position + 1);
    }
}

/*
 * Shows the threads stored in the local database as a history list. The loader reads every thread
 * from the thread DAO in the background and returns an empty list instead of null. Tapping a row
 * opens ForumPostActivity with that thread passed as a parcelable extra. The fragment also sets
 * the action bar title on resume and the empty text once the activity exists.
 */
package app.forum;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.content.Loader;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.ForumPostActivity;
import com.evnelio.epc.adapter.ForumThreadHistoryAdapter;

import java.util.Collections;
import java.util.List;

import app.core.AppPreferences;
import app.core.AsyncDataLoader;
import app.data.AppDatabase;
import app.model.ThreadInfo;

public class ForumHistoryFragment extends BaseListFragment<ThreadInfo> {

    public static ForumHistoryFragment newInstance() {
        return new ForumHistoryFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.forum_item_list, null);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter before the superclass tears down the view.
        setListAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.activity_history));
    }

    /**
     * Every failure maps to the same download-error message, whatever the exception.
     */
    @Override
    protected String getErrorMessage(final Exception exception) {
        return getActivity().getString(R.string.msg_download_error);
    }


    @Override
    public Loader<List<ThreadInfo>> onCreateLoader(final int id, final Bundle args) {
        return new AsyncDataLoader<List<ThreadInfo>>(getActivity(), items) {
            @Override
            public List<ThreadInfo> loadData() {
                List<ThreadInfo> list = null;
                // The background load checks for an activity because the database is opened from
                // it. While detached, the list stays null and an empty list is returned.
                if (ForumHistoryFragment.this.getActivity() != null) {
                    list = AppDatabase.getInstance(ForumHistoryFragment.this.getActivity()).getThreadDao().getThreads();
                }

                return list != null ? list : Collections.EMPTY_LIST;
            }
        };
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position,
                                final long id) {
        // The position indexes items directly, and the element must be Parcelable for the extra.
        final Intent threadActivity = new Intent(getActivity(), ForumPostActivity.class);
        threadActivity.putExtra("forum_thread_parcelable",
                (Parcelable) items.get(position));
        startActivity(threadActivity);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText("No history found");
    }

    @Override
    protected ForumThreadHistoryAdapter newAdapter(List<ThreadInfo> items) {
        return new ForumThreadHistoryAdapter(getActivity().getLayoutInflater(), items,
                AppPreferences.getInstance(getActivity()).getFontSize());
    }
}

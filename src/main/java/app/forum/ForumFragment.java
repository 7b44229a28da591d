/*
 * Lists forums, either all forums or only favourites, depending on the "favorite_only" argument.
 * The loader reads forums from the local database first. Only when all forums are listed, and the
 * database gives null or a forced refresh is asked for, does it fetch the list from the network
 * and then start jobs for smilies and the forum list download. Tapping a forum opens its thread
 * list.
 */
package app.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.content.Loader;

import app.core.AppPreferences;
import app.core.AsyncDataLoader;
import app.data.AppDatabase;
import app.forum2.ForumListParser;
import app.forum2.ResultPage;
import app.forum3.CommonUtils;
import app.model.Forum;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.ForumThreadActivity;
import com.evnelio.epc.adapter.ForumAdapter;
import com.evnelio.epc.job.DownloadForumListJob;
import com.evnelio.epc.job.GetSmiliesJob;

import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ForumFragment extends BaseListFragment<Forum> {

    /**
     * Read once in onCreate; it sets the database query, whether a network fetch may happen, and
     * the title.
     */
    private boolean favoriteOnly;

    public static ForumFragment newInstance(boolean favoriteOnly) {
        ForumFragment frag = new ForumFragment();

        Bundle bundle = new Bundle();
        // The key read back in onCreate.
        bundle.putBoolean("favorite_only", favoriteOnly);
        frag.setArguments(bundle);

        return frag;
    }


    @Override
    public void onDestroyView() {
        setListAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Favourites show their own title, and the full list shows the app name.
        int title = favoriteOnly ? R.string.main_title_favorite_forum : R.string.app_name;
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(title));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void configureListView(Activity activity, StickyListHeadersListView listView2) {
        super.configureListView(activity, listView2);
    }

    @Override
    public Loader<List<Forum>> onCreateLoader(int id, Bundle args) {
        // Read from the arguments before the loader is built, so loadData can use it later.
        final boolean forceRefresh = isForceRefresh(args);
        return new AsyncDataLoader<List<Forum>>(getActivity(), items) {
            @Override
            public List<Forum> loadData() throws Exception {
                List<Forum> items = AppDatabase.getInstance(getContext()).getForumDao().getForums(favoriteOnly);
                // Load data using parser.
                if (!favoriteOnly && (items == null || forceRefresh)) {
                    ResultPage<Forum> result = ForumListParser.fetchForumList();

                    // A failed fetch throws its error instead of falling back to the database
                    // rows.
                    if (result.getError() != null) {
                        throw result.getError();
                    }

                    items = result.getItems();
                    // Both jobs start only after a successful fetch, and the parsed list is
                    // returned directly.
                    GetSmiliesJob.enqueue(getContext());
                    DownloadForumListJob.startDownload(getContext());
                }

                if (items != null) {
                    return items;
                }

                return Collections.emptyList();
            }
        };
    }

    @Override
    protected String getErrorMessage(Exception exception) {
        return CommonUtils.getErrorMessage(getActivity(), exception);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Positions outside items, and a null list, are ignored.
        if (items != null && position < items.size() && position >= 0) {
            Intent intent = new Intent(getActivity(), ForumThreadActivity.class);
            intent.putExtra("forum_parcelable", (Parcelable) items.get(position));
            startActivity(intent);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText("No forum found");
    }

    @Override
    protected ForumAdapter newAdapter(List<Forum> items) {
        return new ForumAdapter(getActivity().getLayoutInflater(),
                items, AppPreferences.getInstance(getActivity()).getFontSize());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments to be set, as newInstance does; the default of false applies only
        // when the key is absent.
        favoriteOnly = getArguments().getBoolean("favorite_only", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_item_list, null);
    }
}

/*
 * Lists forum threads fetched page by page from ThreadRepository, adding each new page to the
 * threads already shown. A scroll listener raises pageNumber and restarts loader 0 once the last
 * row is visible. onCreateLoader builds the merged list in the background, and onItemsLoaded
 * allows scroll loads again. A footer view serves as the progress indicator through showLoading.
 * Without premium, paging stops at the first page, which is cut to two threads, and the footer
 * shows a premium notice instead.
 */
package app.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.content.Loader;

import app.core.AppPreferences;
import app.core.AsyncDataLoader;
import app.core.ToolbarScrollListener;
import app.forum2.ResultPage;
import app.forum2.ThreadRepository;
import app.forum3.CommonUtils;
import app.model.ThreadInfo;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.ForumPostActivity;
import com.evnelio.epc.adapter.UserThreadAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Loads the user's threads page by page into one list. loadIdle is true only while no load is
 * running, and the scroll handler waits for it.
 */
public class UserThreadsFragment extends BaseListFragment<ThreadInfo> {

    /**
     * Footer inflated in onCreateView and read by configureListView, onActivityCreated and
     * showLoading, so all three depend on onCreateView having run first.
     */
    private View loadingView7;
    /**
     * One-based page requested by the next load: refresh resets it to 1, a scroll load raises it,
     * and showError lowers it again.
     */
    private int pageNumber = 1;
    /**
     * Starts false, so scrolling cannot start a load until onItemsLoaded has delivered a result.
     */
    protected boolean loadIdle;
    /**
     * False until loadData sets it from a page's limit; a limit of 1 clears it and stops further
     * scroll loads.
     */
    protected boolean hasNextPage;

    public static UserThreadsFragment newInstance() {
        return new UserThreadsFragment();
    }

    @Override
    protected UserThreadAdapter newAdapter(List<ThreadInfo> items) {
        return new UserThreadAdapter(getActivity().getLayoutInflater(), items,
                AppPreferences.getInstance(getActivity()).getFontSize());
    }

    @Override
    protected void configureListView(Activity activity, StickyListHeadersListView lv) {
        super.configureListView(activity, lv);
        // Keeps a second footer from being added if the list view is configured again; the footer
        // is added as not selectable.
        if (lv.getFooterViewsCount() == 0) {
            lv.addFooterView(loadingView7, null, false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingView7 = inflater.inflate(R.layout.loading_view, null);
        return inflater.inflate(R.layout.forum_item_list, null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions outside items, such as the footer's, start nothing.
        if (position >= 0 && position < items.size()) {
            final Intent intent = new Intent(getActivity(), ForumPostActivity.class);
            intent.putExtra("forum_thread_parcelable", (Parcelable) items.get(position));
            startActivity(intent);
        }
    }

    @Override
    public void refresh() {
        pageNumber = 1;
        // Cleared so the copy taken in onCreateLoader is empty, and page 1 is then shown alone
        // instead of being added to the old list.
        items = Collections.emptyList();
        getListView().setSelection(0);
        super.refresh();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("No Post found");
        // Without premium the footer text becomes a premium notice, which showLoading(false)
        // reveals after each load.
        if (!AppPreferences.getInstance(getActivity()).isPremium()) {
            ((TextView) loadingView7.findViewById(R.id.tv_loading_text))
                    .setText(R.string.premium_only_pm_first_page);
        }

        listView.setOnScrollListener(new ToolbarScrollListener(refreshListener,
                CommonUtils.getActionBarHeight(getActivity())) {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

                // True once the last row is on screen, e.g. a first visible row of 15 plus 5
                // visible rows reaches a total of 20.
                final boolean loadMore =
                        firstVisibleItem + visibleItemCount + 0 >= totalItemCount;

                if (loadMore && loadIdle && hasNextPage) {
                    // Without premium, reaching the bottom starts no load.
                    if (AppPreferences.getInstance(UserThreadsFragment.this.getActivity()).isPremium()) {
                        // The page number is raised before the load starts, and loadIdle is
                        // cleared so later scroll events do not start a second load.
                        pageNumber++;
                        loadIdle = false;
                        showLoading(true);
                        UserThreadsFragment.this.getLoaderManager().restartLoader(0, null, UserThreadsFragment.this);
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Detaches the adapter before the base class tears the view down.
        setListAdapter(null);
        super.onDestroyView();
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Copied before loading so the new page can be appended to the threads already shown,
        // without changing the shown list off the UI thread.
        final List<ThreadInfo> OldItems = new ArrayList<>(items);
        // Cleared here as well as in the scroll handler, so a load started by any path blocks
        // scroll loads until onItemsLoaded.
        loadIdle = false;
        showLoading(true);
        return new AsyncDataLoader<List<ThreadInfo>>(getActivity(), items) {
            @Override
            public List<ThreadInfo> loadData() throws Exception {
                // pageNumber is read only when the load runs, so the scroll handler has to raise
                // it before restarting the loader.
                ResultPage<ThreadInfo> page = ThreadRepository.fetchUserThreads(pageNumber);
                if (page.getError() != null) {
                    throw page.getError();
                }
                List<ThreadInfo> newItems = page.getItems();
                int limit = page.getLimit();
                hasNextPage = limit != 1;

                // The isEmpty check skips addAll when nothing is shown yet, as after refresh.
                if (!OldItems.isEmpty() && newItems != null) {
                    // E.g. 20 threads shown plus a page of 20 gives a merged list of 40, which is
                    // returned as the full list.
                    OldItems.addAll(newItems);
                    newItems = OldItems;
                }
                if (newItems != null) {
                    // Without premium only the first two threads are kept
                    while (newItems.size() > 2) {
                        if (!AppPreferences.getInstance(UserThreadsFragment.this.getActivity()).isPremium()) {
                            // Removing index 2 again and again keeps only indices 0 and 1, so a
                            // page of 5 loses three threads.
                            newItems.remove(2);
                        } else {
                            break;
                        }
                    }
                    return newItems;
                }
                // A page with no item list yields an empty list instead of null.
                return Collections.emptyList();
            }
        };
    }

    @Override
    protected String getErrorMessage(Exception exception) {
        return CommonUtils.getErrorMessage(getActivity(), exception);
    }

    @Override
    protected void showError(String errorMessage) {
        super.showError(errorMessage);
        // The page failed to load, so the next scroll asks for it again.
        pageNumber--;
    }

    @Override
    public void onItemsLoaded(Loader<List<ThreadInfo>> loader, List<ThreadInfo> items) {
        super.onItemsLoaded(loader, items);
        // Allows scroll loads again only after the base class has handled the new list.
        loadIdle = true;
        showLoading(false);
    }

    protected void showLoading(boolean loading) {
        if (loading) {
            // While loading, the progress bar takes the place of the footer text; the else branch
            // restores the text.
            loadingView7.findViewById(R.id.tv_loading_text).setVisibility(View.GONE);
            loadingView7.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
        } else {
            loadingView7.findViewById(R.id.tv_loading_text).setVisibility(View.VISIBLE);
            loadingView7.findViewById(R.id.pb_loading).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(getString(R.string.fragment_user_detail_my_thread));
    }

}

/*
 * Shows the user's followed threads as a list that grows one page at a time while the user
 * scrolls. Each load runs in an AsyncDataLoader that calls fetchAttentionThreads(page) only for
 * premium users and appends the result to a copy of the threads already shown. The fields page,
 * hasMore and loadFinished are shared between that loader and the scroll listener, which raises
 * page and restarts the loader once the end of the list is reached. showError lowers page again,
 * and refresh resets it to 1. A long press offers a delete entry that schedules an AttentionJob
 * for the thread's tid.
 */
package app.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.content.Loader;

import app.core.AppPreferences;
import app.core.AsyncDataLoader;
import app.core.ToolbarScrollListener;
import app.forum2.AttentionThreadParser;
import app.forum2.ResultPage;
import app.forum3.CommonUtils;
import app.util.AppLog;
import app.model.ThreadInfo;
import app.model.ThreadItem;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.ForumPostActivity;
import com.evnelio.epc.adapter.AttentionThreadAdapter;
import com.evnelio.epc.job.AttentionJob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class AttentionThreadFragment extends BaseListFragment<ThreadItem> {

    /**
     * Footer row inflated in onCreateView; setLoading swaps its text and progress bar, so it must
     * exist before configureListView or any load runs.
     */
    private View loadingView2;
    /**
     * Written by loadData from the page's limit and read by the scroll listener; a limit of 1
     * stops further page requests.
     */
    protected boolean hasMore;
    /**
     * False from the start of a load until onItemsLoaded, which keeps the scroll listener from
     * starting a second load while one is running.
     */
    protected boolean loadFinished;
    /**
     * One-based page number read by loadData: reset by refresh, raised by the scroll listener and
     * lowered by showError.
     */
    private int page = 1;

    public static AttentionThreadFragment newInstance() {
        AttentionThreadFragment frag = new AttentionThreadFragment();
        return frag;
    }

    private void removeAttention(Long tid) {
        // Does nothing once detached, and leaves the shown list unchanged.
        if (getActivity() != null) {
            AttentionJob.Companion.scheduleAttention(getActivity(), tid, false);
        }
    }

    @Override
    public void onDestroyView() {
        setListAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.fragment_user_detail_attention));
    }

    @Override
    protected void configureListView(Activity activity, StickyListHeadersListView listView2) {
        super.configureListView(activity, listView2);
        // The guard keeps a second call from adding a duplicate footer row.
        if (listView2.getFooterViewsCount() == 0) {
            listView2.addFooterView(loadingView2, null, false);
        }
    }

    @Override
    public void refresh() {
        page = 1;
        // With items empty, onCreateLoader's copy is empty, so page 1 replaces the list instead of
        // being appended.
        items = Collections.emptyList();
        getListView().setSelection(0);
        super.refresh();
    }

    @Override
    public Loader<List<ThreadItem>> onCreateLoader(int id, Bundle args) {
        // The list the next page is appended to: a copy, so the shown list is not changed off the
        // UI thread. The empty list set by refresh is never added to.
        final List<ThreadItem> previousItems = new ArrayList<>(items);
        // Marks a load as running and shows the footer spinner before the loader is built.
        loadFinished = false;
        setLoading(true);
        refreshListener.setToolbarEnabled(true);
        return new AsyncDataLoader<List<ThreadItem>>(getActivity(), items) {
            @Override
            public List<ThreadItem> loadData() throws Exception {
                // Non-premium users get an empty list with no network call, and onActivityCreated
                // sets the matching empty text.
                if (AppPreferences.getInstance(getActivity()).isPremium()) {
                    ResultPage<ThreadItem> result = AttentionThreadParser.fetchAttentionThreads(page);

                    // The parser's error is thrown out of loadData, so no partial page is
                    // returned.
                    if (result.getError() != null) {
                        throw result.getError();
                    }

                    List<ThreadItem> resultItems = result.getItems();

                    // A limit of 1 sets hasMore to false; any other limit lets the next scroll
                    // load page + 1.
                    hasMore = result.getLimit() != 1;

                    // Append the new page to the already loaded threads.
                    if (!previousItems.isEmpty() && resultItems != null) {
                        previousItems.addAll(resultItems);
                        resultItems = previousItems;
                    }
                    // Example: 20 threads already shown and page 2 returning 20 gives 40. On the
                    // first page the parsed list is returned as is, and null becomes an empty
                    // list.
                    if (resultItems != null) {
                        return resultItems;
                    }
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
    protected void showError(String errorMessage) {
        super.showError(errorMessage);
        // The page failed to load, so the next scroll asks for it again.
        page--;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Taps outside the loaded threads, such as the loading footer, are ignored.
        if (position < 0 || position >= items.size()) {
            return;
        }

        Intent intent = new Intent(getActivity(), ForumPostActivity.class);
        // ForumPostActivity receives the ThreadItem under the "forum_thread_parcelable" key, which
        // requires it to be Parcelable.
        intent.putExtra("forum_thread_parcelable", (Parcelable) items.get(position));
        startActivity(intent);
    }

    @Override
    public void onItemsLoaded(Loader<List<ThreadItem>> loader, List<ThreadItem> items) {
        super.onItemsLoaded(loader, items);

        registerForContextMenu(getListView());

        // Reverses the setToolbarEnabled(true) call made when the load started.
        refreshListener.setToolbarEnabled(false);

        loadFinished = true;
        setLoading(false);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu index is the position minus one; the delete entry appears only when that index
        // falls inside items.
        int index = info.position - 1;
        if (index >= 0 && items.size() > index) {
            // Item id 10 is the value onContextItemSelected matches to remove the thread.
            menu.add(0, 10, 10, getString(R.string.attention_thread_menu_item_delete));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (AppPreferences.getInstance(getActivity()).isPremium()) {
            setEmptyText("No Post found");
        } else {
            setEmptyTextResource(R.string.premium_only_attention_thread);
        }

        ToolbarScrollListener listener = new ToolbarScrollListener(refreshListener, CommonUtils.getActionBarHeight(getActivity())) {
            @Override
            public void onScroll(AbsListView view, int fv, int vc, int tc) {
                super.onScroll(view, fv, vc, tc);
                // Load the next page once the end of the list is reached.
                boolean atEnd = fv + vc + 0 >= tc;
                if (atEnd && loadFinished && hasMore) {
                    // page is raised before restartLoader because onCreateLoader's loadData reads
                    // it; clearing loadFinished stops later scroll events from triggering again.
                    ++page;
                    loadFinished = false;
                    setLoading(true);
                    getLoaderManager().restartLoader(0, null, AttentionThreadFragment.this);
                }
            }
        };
        listView.setOnScrollListener(listener);

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu selections reach every fragment, so a fragment that isn't visible passes
        // the event on.
        if (!getUserVisibleHint()) {
            return super.onContextItemSelected(item);
        }

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int parCommand = item.getItemId();
        int index = info.position - 1;
        // Uses the same position minus one that onCreateContextMenu checked before it added the
        // entry.
        ThreadInfo threadItem = items.get(index);
        AppLog.log("Clicked : " + index + ", " + threadItem.getTitle());
        if (parCommand == 10) {
            removeAttention(threadItem.getTid());
        } else {
            CommonUtils.buildErrorDialog(getActivity(), "Menu option not defined!").show();
        }
        // Returning true marks the selection as handled.
        return true;
    }

    @Override
    protected AttentionThreadAdapter newAdapter(List<ThreadItem> items) {
        // The adapter takes its font size from preferences when it is created.
        return new AttentionThreadAdapter(getActivity().getLayoutInflater(),
                items, AppPreferences.getInstance(getActivity()).getFontSize());
    }


    protected void setLoading(boolean isLoading) {
        if (isLoading) {
            loadingView2.findViewById(R.id.tv_loading_text).setVisibility(View.GONE);
            loadingView2.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
        } else {
            loadingView2.findViewById(R.id.tv_loading_text).setVisibility(View.VISIBLE);
            loadingView2.findViewById(R.id.pb_loading).setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent because it is later added as a list footer.
        loadingView2 = inflater.inflate(R.layout.loading_view, null);
        View root = inflater.inflate(R.layout.forum_item_list, null);

        return root;
    }
}

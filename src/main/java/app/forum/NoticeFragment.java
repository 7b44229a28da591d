/*
 * Shows the forum's notice list and loads it a page at a time. Each load runs an AsyncDataLoader
 * that fetches the notice page for pageNum through ForumNoticeParser and returns the new page
 * appended to a copy of the rows already shown. A scroll listener advances pageNum and restarts
 * the loader when the list nears its end. It is gated by startLoading, so one request runs at a
 * time, and by hasNextPage, which the loader sets from the result's limit. A successful load
 * reopens the gate, hides the loading footer and clears the app-wide new-notice state, while a
 * failed one steps pageNum back.
 */
package app.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.loader.content.Loader;

import com.evnelio.epc.App;
import com.evnelio.epc.R;
import com.evnelio.epc.activity.RedirectActivity;
import com.evnelio.epc.adapter.ForumNoticeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import app.core.AppPreferences;
import app.core.AsyncDataLoader;
import app.core.ToolbarScrollListener;
import app.forum2.ForumNoticeParser;
import app.forum2.ResultPage;
import app.forum3.CommonUtils;
import app.model.EpcData;
import app.model.NoticeItem;
import app.model.ThreadInfo;
import app.util.AppLog;

public class NoticeFragment extends BaseListFragment<NoticeItem> {

    /**
     * Page last requested. loadData reads it, the scroll listener increments it, showError
     * decrements it and refresh resets it to 1.
     */
    private int pageNum;

    /**
     * Footer row shown while a page loads. It is inflated in onCreateView and dropped in
     * onDestroyView.
     */
    private View loadingView3;

    /**
     * Becomes false once a fetched page reports a limit of 1, which stops further scroll loading.
     */
    private boolean hasNextPage;

    /**
     * True while a new page may be requested. It is cleared when a request starts and set again in
     * onItemsLoaded.
     */
    private boolean startLoading;

    /**
     * The page number travels in the arguments under "page_num". onCreate reads it from there when there
     * is no saved state.
     */
    public static NoticeFragment newInstance(int pageNum) {

        Bundle args = new Bundle();
        args.putInt("page_num", pageNum);
        NoticeFragment noticeFragment = new NoticeFragment();
        noticeFragment.setArguments(args);
        return noticeFragment;
    }

    @Override
    protected ForumNoticeAdapter newAdapter(List items) {
        // The font size comes from the saved preferences at the time the adapter is built.
        return new ForumNoticeAdapter(
                getActivity().getLayoutInflater(),
                items,
                AppPreferences.getInstance(getActivity()).getFontSize());
    }


    @Override
    protected void configureListView(Activity activity, StickyListHeadersListView listView) {

        // The guard keeps a single loading footer if the list is configured more than once.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(loadingView3, null, false);
        }

        super.configureListView(activity, listView);
        configureHeaderView(activity, listView);

    }

    /**
     * Adds a spacer header row 33 dp tall, converted to pixels for the current screen.
     */
    private void configureHeaderView(Activity activity, StickyListHeadersListView listView) {

        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.listview_header, null);
        int height = AppLog.dpToPx(activity, 33.0F);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(params);
        listView.addHeaderView(view);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state wins over the arguments, but onViewCreated later sets startLoading and
        // hasNextPage back to true.
        if (savedInstanceState != null) {

            pageNum = savedInstanceState.getInt("page_num");

            startLoading = savedInstanceState.getBoolean("start_loading");
            hasNextPage = savedInstanceState.getBoolean("has_next_page");

        }
        else
        {
            pageNum = getArguments().getInt("page_num");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new footer view is made each time the view is created, so a recreated list gets its
        // own.
        loadingView3 = inflater.inflate(R.layout.loading_view, null);

        return inflater.inflate(
                R.layout.forum_item_list, null);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("No notice found");

    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new view starts with loading allowed and a next page assumed.
        startLoading = true;
        hasNextPage = true;

        ToolbarScrollListener toolbarScrollListener = new ToolbarScrollListener(
                refreshListener,
                CommonUtils.getActionBarHeight(view.getContext())) {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                // load the next page once the list comes within five rows of its end
                boolean loadOffset = (visibleItemCount > 0 && (firstVisibleItem + visibleItemCount + 5 >= totalItemCount));

                // startLoading lets only one page request run at a time. It is cleared here and in
                // onCreateLoader() and set again in onItemsLoaded(). pageNum is advanced before the loader starts because
                // loadData reads it.
                if (loadOffset && startLoading && hasNextPage) {
                    // Example: first visible 12, 8 visible and 25 total gives 12 + 8 + 5 = 25 >=
                    // 25, so page 2 is requested when pageNum was 1.
                    startLoading = false;
                    pageNum++;
                    loadingView3.setVisibility(View.VISIBLE);

                    Bundle bundles = new Bundle();
                    bundles.putInt("page_num", pageNum);
                    getLoaderManager().restartLoader(0, null, NoticeFragment.this);
                }
            }

        };

        listView.setOnScrollListener(toolbarScrollListener);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Positions at or past the loaded item count, such as the footer, are ignored, as are
        // notices without a thread.
        if (position < items.size()) {
            ThreadInfo threadInfo = items.get(position).getThread();
            if (threadInfo != null) {
                Intent intent = new Intent(getActivity(), RedirectActivity.class);
                // The thread goes to RedirectActivity as a parcelable under
                // "forum_thread_parcelable".
                intent.putExtra("forum_thread_parcelable", threadInfo);
                startActivity(intent);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        // Copied when the loader is created. loadData appends the new page to the copy, so the shown
        // list is not changed off the UI thread.
        final List<NoticeItem> olditems = new ArrayList<>(items);


        // Cleared here too, so any loader creation, not only the scroll path, blocks scroll
        // loading until onItemsLoaded.
        startLoading = false;

        return new AsyncDataLoader<List<NoticeItem>>(getActivity(), items) {

            @Override
            public List<NoticeItem> loadData() throws Exception {

                List<NoticeItem> noticeItems = null;

                // If getActivity() is null, noticeItems stays null and the result falls back to an empty
                // list.
                if (NoticeFragment.this.getActivity() != null) {

                    ResultPage<NoticeItem> resultPage = ForumNoticeParser.fetchForumNotices(
                            "https://www.hkepc.com/forum/notice.php?page=%1$s",
                            pageNum
                    );
                    // A parser error is rethrown from loadData rather than returned as items.
                    if ( resultPage.getError() != null) {
                        throw resultPage.getError();
                    }

                    noticeItems = resultPage.getItems();
                    // A limit of 1 is taken as the last page.
                    hasNextPage = resultPage.getLimit() != 1;
                }

                // append the new page to the items already shown
                if (!olditems.isEmpty() && noticeItems != null) {
                    // Example: with 20 rows shown, a new page of 20 returns 40 rows. With none
                    // shown, the page alone is returned.
                    olditems.addAll(noticeItems);
                    noticeItems = olditems;
                }

                if (noticeItems != null) {
                    return noticeItems;
                } else {
                    return Collections.emptyList();
                }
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
        pageNum--;
        setEmptyText(errorMessage);
        getActivity().supportInvalidateOptionsMenu();
    }



    @Override
    public void onItemsLoaded(Loader loader, List items) {
        super.onItemsLoaded(loader, items);

        startLoading = true;
        // INVISIBLE hides the footer but keeps its space at the end of the list.
        loadingView3.setVisibility(View.INVISIBLE);

        // Viewing the notices clears the app-wide new-notice flag and the stored latest notice.
        EpcData epcData = App.getEpcData();
        epcData.setHasNewNotice(false);
        epcData.setLatestNotice(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false without handling the item while the fragment is detached.
        if (!isAttached()) {
            return false;
        }

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }



    @Override
    public void refresh() {

        // Starts over from page 1 with no rows. The next load's copy is then empty, so its result
        // is not appended to old rows, and the list returns to the top.
        pageNum = 1;
        items = Collections.emptyList();
        getListView().setSelection(0);

        super.refresh();
    }

    @Override
    public void onDestroyView() {

        // The adapter and footer are released before the base view teardown.
        this.setListAdapter(null);
        loadingView3 = null;
        super.onDestroyView();
    }

}

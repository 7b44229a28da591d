/*
 * Lists forum threads for a SearchCriteria, page by page, and opens the tapped thread in
 * ForumPostActivity. When the end of the list comes within five rows, and if loadIdle and
 * hasNextPage hold, the scroll listener set in onViewCreated raises pageNum and restarts loader 0.
 * onCreateLoader appends the fetched page to a copy of the shown items, and onItemsLoaded marks
 * the fragment idle and hides the footer. refresh returns to page 1 with no items, a failed page
 * steps pageNum back, and pageNum and both flags go through saved instance state. The action bar
 * title shows the search keyword when there is one.
 */
package app.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.content.Loader;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.ForumPostActivity;
import com.evnelio.epc.adapter.ForumThreadAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import app.util.AppLog;
import app.core.AppPreferences;
import app.core.AsyncDataLoader;
import app.core.ToolbarScrollListener;
import app.forum2.ForumApi;
import app.forum2.ResultPage;
import app.forum3.CommonUtils;
import app.model.SearchCriteria;
import app.model.ThreadInfo;

public class ThreadListFragment extends BaseListFragment<ThreadInfo> {
	/**
	 * The page the next load requests; reset to 1 by refresh.
	 */
	private int pageNum = 1;

	private View loadingFooter;

	/**
	 * False while a page loads; saved under the key start_loading.
	 */
	private boolean loadIdle;

	/**
	 * Written on the loader thread: a response limit of exactly 1 ends paging.
	 */
	private boolean hasNextPage;

	/**
	 * Read from the arguments in onCreate and never null after that.
	 */
	private SearchCriteria searchCriteria;

	@Override
	protected ForumThreadAdapter newAdapter(List items) {
		return new ForumThreadAdapter(getActivity().getLayoutInflater(), items,
				AppPreferences.getInstance(getActivity()).getFontSize(), true);
	}

	public static ThreadListFragment newInstance(SearchCriteria searchCriteria) {
		ThreadListFragment fragment = new ThreadListFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("search_criteria", searchCriteria);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onDestroyView() {
		// Clears the adapter while listView is still set; the footer is dropped and inflated again
		// with the next view.
		setListAdapter(null);
		loadingFooter = null;
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (!isAttached())
			return false;
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}


	@Override
	public void onStart() {
		super.onStart();
		// With a keyword, the title is the search label, a colon and the keyword; otherwise it is
		// the newest-posts title.
		String titleText = getString(R.string.main_title_newest_post);
		if (searchCriteria != null && searchCriteria.getKeyword() != null) {
			titleText = getString(R.string.action_search) + ": "
					+ searchCriteria.getKeyword();
		}
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
				titleText);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Restored in onCreate; onViewCreated leaves these values alone when saved state exists.
		outState.putInt("page_num", pageNum);
		outState.putBoolean("start_loading", loadIdle);
		outState.putBoolean("has_next_page", hasNextPage);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// A first view enables paging; a view recreated with saved state keeps the flags it had.
		if (savedInstanceState == null) {
			loadIdle = true;
			hasNextPage = true;
		}
		
		// Replaces the listener that configureListView set, keeping the toolbar behaviour and
		// adding paging.
		listView.setOnScrollListener(new ToolbarScrollListener(refreshListener,
				CommonUtils.getActionBarHeight(view.getContext())) {

			@Override
			public void onScroll(AbsListView list, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				super.onScroll(list, firstVisibleItem, visibleItemCount,
						totalItemCount);
				// Load the next page once the end of the list is near
				boolean loadmore = firstVisibleItem + visibleItemCount + 5 >= totalItemCount;
				// Example: first 10 + visible 6 + 5 = 21 >= total 20, so page pageNum + 1 is
				// requested if the fragment is idle and more pages exist.
				if (loadmore && loadIdle && hasNextPage) {
					pageNum++;
					loadIdle = false;
					// The footer shows while the page loads and turns INVISIBLE, not GONE,
					// afterwards.
					loadingFooter.setVisibility(View.VISIBLE);
					ThreadListFragment.this.getLoaderManager().restartLoader(0, null,
							ThreadListFragment.this);
				}
			}
		});
	}

	@Override
	protected void configureListView(Activity activity,
			StickyListHeadersListView listView) {
		// Added only once and unselectable, before super sets the adapter, the same order the base
		// uses for its header.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadingFooter, null, false);
		}
		super.configureListView(activity, listView);
	}

	@Override
	public void refresh() {
		pageNum = 1;
		items = Collections.emptyList();
		// refresh can be called without a view, so the scroll reset is guarded.
		if (getActivity() != null && getListView() != null) {
			getListView().setSelection(0);
		}
		super.refresh();
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		loadIdle = false;
		// A copy of items, so the new page is appended to it and not to the shown list off the UI
		// thread.
		List ltemp = new ArrayList(items);
		// Signalled here as well as in loadData, so page loads started by scrolling also turn the
		// toolbar listener on.
		refreshListener.setToolbarEnabled(true);
		return new AsyncDataLoader<List>(getActivity(), items) {
			@Override
			public List loadData() throws Exception {
				List threadInfos = null;
				// If detached when the load runs, no request is made and an empty list comes back.
				if (ThreadListFragment.this.getActivity() != null) {
					AppLog.debug("load thread data " + pageNum);
					ResultPage<ThreadInfo> response = ForumApi.getThreads(
							searchCriteria, pageNum);
					if (response.getError() != null) {
						throw response.getError();
					}
					threadInfos = response.getItems();
					hasNextPage = response.getLimit() != 1;
				}
				// Append the new page to the items already shown
				if (!ltemp.isEmpty() && threadInfos != null) {
					ltemp.addAll(threadInfos);
					threadInfos = ltemp;
				}
				if (threadInfos != null)
					return threadInfos;
				else
					return Collections.emptyList();
			}
		};
	}

	@Override
	protected String getErrorMessage(Exception e) {
		return CommonUtils.getErrorMessage(getActivity(), e);
	}

	@Override
	protected void showError(String errorMessage) {
		super.showError(errorMessage);
		// The page failed to load, so the next scroll asks for it again.
		pageNum--;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Ignores positions beyond the loaded threads.
		if (items != null && position < items.size()) {
			Intent intent = new Intent(getActivity(), ForumPostActivity.class);
			intent.putExtra("forum_thread_parcelable",
					(Parcelable) (items.get(position)));
			startActivity(intent);
		}
	}

	@Override
	public void onItemsLoaded(Loader loader, List items) {
		super.onItemsLoaded(loader, items);
		loadIdle = true;
		loadingFooter.setVisibility(View.INVISIBLE);
		// Rebuilds the options menu after each load.
		getActivity().supportInvalidateOptionsMenu();
		refreshListener.setToolbarEnabled(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("No thread found");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects arguments, as newInstance sets them; a missing criteria falls back to a default
		// SearchCriteria.
		searchCriteria = getArguments().getParcelable("search_criteria");
		if (searchCriteria == null)
			searchCriteria = new SearchCriteria();
		// Restores the paging state that onSaveInstanceState wrote.
		if (savedInstanceState != null) {
			pageNum = savedInstanceState.getInt("page_num");
			loadIdle = savedInstanceState.getBoolean("start_loading");
			hasNextPage = savedInstanceState.getBoolean("has_next_page");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated before the layout so configureListView, run from onViewCreated, can add it as
		// the footer.
		loadingFooter = inflater.inflate(R.layout.loading_view, null);
		View layout = inflater.inflate(R.layout.forum_item_list, null);

		return layout;
	}
}

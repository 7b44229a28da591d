/*
 * Shows the user's private messages page by page, with a footer that shows a spinner while a page
 * loads and a text line otherwise. Paging runs on pageNum, loadIdle and hasNextPage. When the last
 * row comes into view, the scroll listener set in onActivityCreated raises pageNum and restarts
 * loader 0. onCreateLoader copies the shown items so the loader can append the new page, and
 * onItemsLoaded marks the fragment idle again. refresh goes back to page 1 with no items, a failed
 * page steps pageNum back, and users without premium see at most two messages and cannot page.
 */
package app.forum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.loader.content.Loader;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.PostingActivity;
import com.evnelio.epc.activity.PrivateMessageActivity;
import com.evnelio.epc.activity.UserPmDetailActivity;
import com.evnelio.epc.adapter.PrivateMessageAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import app.core.AppPreferences;
import app.core.AsyncDataLoader;
import app.core.ToolbarScrollListener;
import app.forum2.PrivateMessageApi;
import app.forum2.ResultPage;
import app.forum3.CommonUtils;
import app.model.PrivateMessage;

public class PrivateMessageListFragment extends BaseListFragment<PrivateMessage> {

	/**
	 * The page the next load requests; 1 after refresh, raised by scrolling and lowered again by
	 * showError.
	 */
	private int pageNum = 1;

	/**
	 * Inflated in onCreateView before the base class wires the list, so configureListView can add
	 * it.
	 */
	private View loadingFooter;

	/**
	 * Set on the loader thread from the response: a limit of exactly 1 means there is no further
	 * page.
	 */
	protected boolean hasNextPage;

	/**
	 * False from loader creation until its result arrives, so scrolling cannot start a second page
	 * load.
	 */
	protected boolean loadIdle;

	public static PrivateMessageListFragment newInstance() {
		PrivateMessageListFragment fragment = new PrivateMessageListFragment();
		return fragment;
	}

	@Override
	public void onDestroyView() {
		// Runs before super clears listView, because setListAdapter does nothing once it is null.
		setListAdapter(null);
		super.onDestroyView();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_new_pm:
			Intent intent = new Intent(getActivity(),
					PrivateMessageActivity.class);
			intent.putExtra("positing_operation",
					PostingActivity.PostingOperation.NEW_POST);
			startActivity(intent);
			return true;
		case R.id.menu_refresh:
			refresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart() {
		// The host must be an AppCompatActivity with a support action bar, or this cast or call
		// fails.
		super.onStart();
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
				getString(R.string.fragment_user_detail_pm));
	}

	@Override
	protected void configureListView(Activity activity,
			StickyListHeadersListView listView) {
		super.configureListView(activity, listView);
		// Adds the footer only once and makes it unselectable, even if the list is configured
		// again.
		if (listView.getFooterViewsCount() == 0) {
			listView.addFooterView(loadingFooter, null, false);
		}
	}

	@Override
	public void refresh() {
		pageNum = 1;
		// With items dropped, the next loader starts from an empty copy, so page 1 replaces the
		// list.
		items = Collections.emptyList();
		getListView().setSelection(0);
		super.refresh();
	}

	@Override
	public Loader onCreateLoader(int id, final Bundle args) {
		// A copy of items; when non-empty, new data is appended to it, so the shown list is not
		// changed off the UI thread.
		final List ltemp = new ArrayList(items);
		loadIdle = false;
		setLoadingIndicator(true);
		return new AsyncDataLoader<List>(getActivity(), items) {

			@Override
			public List loadData() throws Exception {
				ResultPage<PrivateMessage> response = PrivateMessageApi.getMessages(pageNum);
				if (response.getError() != null) {
					throw response.getError();
				}
				List data = response.getItems();
				hasNextPage = response.getLimit() != 1;

				// Example: with 20 messages shown and page 2 returning 20, ltemp holds 40 and
				// becomes the result; after a refresh ltemp is empty and the page is returned
				// alone.
				if (!ltemp.isEmpty() && data != null) {
					ltemp.addAll(data);
					data = ltemp;
				}
				if (data != null) {
					// Non-premium users only get the first two messages
					while (data.size() > 2
							&& !AppPreferences.getInstance(
									PrivateMessageListFragment.this.getActivity())
									.isPremium()) {
						// Only the appended copy is trimmed, never the list on screen.
						data.remove(2);
					}
					return data;
				}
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
		Intent intent = new Intent(getActivity(), UserPmDetailActivity.class);
		// The base click handler has already shifted position past the header, so it indexes items
		// directly.
		intent.putExtra("pm_parcelable", (Parcelable) items.get(position));
		startActivity(intent);
	}

	@Override
	public void onItemsLoaded(Loader loader, List items) {
		super.onItemsLoaded(loader, items);
		// Paging may start again once any result, success or failure, has arrived.
		loadIdle = true;
		setLoadingIndicator(false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setEmptyText("No PM found");
		// For these users the footer's text line shows the premium notice in place of the loading
		// text.
		if (!AppPreferences.getInstance(getActivity()).isPremium()) {
			((TextView) loadingFooter.findViewById(R.id.tv_loading_text))
					.setText(R.string.premium_only_pm_first_page);
		}
		// Replaces the scroll listener set in configureListView with one that also loads pages.
		listView.setOnScrollListener(new ToolbarScrollListener(refreshListener,
				CommonUtils.getActionBarHeight(getActivity())) {

			@Override
			public void onScroll(AbsListView list, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				super.onScroll(list, firstVisibleItem, visibleItemCount,
						totalItemCount);
				// Only premium users can page past the first page
				boolean loadmore = firstVisibleItem + visibleItemCount + 0 >= totalItemCount
						&& loadIdle && hasNextPage;
				// Fires only once the last row is visible, e.g. first 12 + visible 8 >= total 20,
				// and only when loadIdle and hasNextPage both hold.
				if (loadmore && AppPreferences.getInstance(
						PrivateMessageListFragment.this.getActivity()).isPremium()) {
					pageNum++;
					loadIdle = false;
					setLoadingIndicator(true);
					// With null args onCreateLoader appends page pageNum to a copy of the current
					// items.
					PrivateMessageListFragment.this.getLoaderManager().restartLoader(0, null,
							PrivateMessageListFragment.this);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	protected PrivateMessageAdapter newAdapter(List items) {
		return new PrivateMessageAdapter(getActivity().getLayoutInflater(),
				items, AppPreferences.getInstance(getActivity()).getFontSize(),
				false);
	}

	/**
	 * true shows the spinner and hides the text; false does the reverse.
	 */
	protected void setLoadingIndicator(boolean loadingPm) {
		if (loadingPm) {
			loadingFooter.findViewById(R.id.tv_loading_text).setVisibility(
					View.GONE);
			loadingFooter.findViewById(R.id.pb_loading).setVisibility(
					View.VISIBLE);
		} else {
			loadingFooter.findViewById(R.id.tv_loading_text).setVisibility(
					View.VISIBLE);
			loadingFooter.findViewById(R.id.pb_loading)
					.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.pm_list, menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated before the layout so configureListView, called from onViewCreated, finds it.
		loadingFooter = inflater.inflate(R.layout.loading_view, null);
		View layout = inflater.inflate(R.layout.forum_item_list, null);
		return layout;
	}
}

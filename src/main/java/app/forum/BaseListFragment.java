/*
 * Base for a retained fragment that shows a list of E in a sticky-header list with
 * swipe-to-refresh, filled by the loader with id 0. onViewCreated wires the list, the empty view,
 * the progress bar and the swipe layout. configureListView then adds a toolbar-height spacer
 * header and an adapter built from items. A first launch starts the loader in onActivityCreated,
 * and refresh, swipe or a tap on the empty view restarts it with forceRefresh set. onItemsLoaded
 * either shows the error or replaces items and pushes them to the adapter, and setLoading then
 * picks which of the list, the empty view and the progress bar is visible. The attached activity
 * must implement ToolbarListener, which is switched on when a load starts and off when it ends.
 */
package app.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import base.BaseListAdapter;
import app.util.AppLog;
import app.core.AsyncDataLoader;
import app.core.ToolbarListener;
import app.core.ToolbarScrollListener;
import app.forum3.CommonUtils;
import app.ui.ToastUtils;
import app.ui.ViewUtils;

import com.evnelio.epc.R;

/**
 * Subclasses supply the adapter, the error text and onCreateLoader; LoaderCallbacks is used raw,
 * so loaded data arrives as Object and is cast to List in onLoadFinished.
 */
public abstract class BaseListFragment<E> extends Fragment implements
		LoaderManager.LoaderCallbacks {

	/**
	 * Null between onDestroyView and the next onViewCreated; getListAdapter and setListAdapter
	 * check for that.
	 */
	protected StickyListHeadersListView listView;

	/**
	 * True once setLoading has made the list or the empty view visible, false while the progress
	 * bar shows; reset in onDestroyView so a new view gets its first transition again.
	 */
	protected boolean loadingShown;

	/**
	 * Tapping it runs refresh, so an empty or failed result can be retried.
	 */
	protected TextView emptyView;

	protected ProgressBar loadingView;

	/**
	 * Starts as the immutable empty list. Subclasses append later pages to a copy of items, so this
	 * list is never modified.
	 */
	protected List<E> items = Collections.emptyList();

	/**
	 * The attached activity, set in onAttach and cleared in onDestroy.
	 */
	protected ToolbarListener refreshListener;

	@Override
	public void onDestroyView() {
		loadingShown = false;
		emptyView = null;
		loadingView = null;
		listView = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		refreshListener = null;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false while detached, so no refresh starts without an activity.
		if (!isAttached())
			return false;
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.menu_refresh:
			refresh();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected static boolean isForceRefresh(Bundle args) {
		// False for a null bundle or one without the key; refresh always sets it to true.
		return args != null && args.getBoolean("forceRefresh", false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The instance survives configuration changes, so items and subclass paging state stay and
		// onActivityCreated can show them without loading again.
		setRetainInstance(true);
	}

	protected SwipeRefreshLayout swipeRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; onViewCreated looks up its children by id.
		View layout = inflater.inflate(R.layout.forum_item_list, null);

		return layout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		listView = (StickyListHeadersListView) view
				.findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// configureListView adds one spacer header, so the first real row arrives as
				// position 1 and is passed on as 0, an index into items.
				BaseListFragment.this.onListItemClick((ListView) parent, view,
						position - listView.getHeaderViewsCount(), id);
			}

		});
		loadingView = (ProgressBar) view.findViewById(R.id.pb_loading);

		emptyView = (TextView) view.findViewById(android.R.id.empty);
		emptyView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		swipeRefresh = (SwipeRefreshLayout) view
				.findViewById(R.id.pull_refresh_scrollview);
		swipeRefresh.setColorSchemeResources(R.color.refresh_indicator_color_1,
				R.color.refresh_indicator_color_2, R.color.refresh_indicator_color_3,
				R.color.refresh_indicator_color_4, R.color.refresh_indicator_color_5,
				R.color.refresh_indicator_color_6);

		// The pull indicator travels from 50dp to 100dp, converted to pixels for this screen.
		swipeRefresh.setProgressViewOffset(true, AppLog.dpToPx(
				view.getContext(), 50.0F), AppLog.dpToPx(view.getContext(), 100.0F));
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				refresh();
			}
		});
		
		// refreshListener from onAttach goes into the scroll listener here, and subclasses add
		// their footer in their override.
		configureListView(getActivity(), getListView());
		listView.setOnHeaderClickListener(new StickyListHeadersListView.OnHeaderClickListener() {
			
			@Override
			public void onHeaderClick(StickyListHeadersListView l, View header,
					int itemPosition, long headerId, boolean currentlySticky) {
				// Tapping a header scrolls back to the top.
				l.setSelection(0);
			}
		});
	}
	
	protected void configureListView(Activity activity, StickyListHeadersListView listView) {
		int actionBarHeight = CommonUtils.getActionBarHeight(activity);
		// Subclasses may later replace this listener with one that also loads further pages.
		listView.setOnScrollListener(new ToolbarScrollListener(
				refreshListener, actionBarHeight));
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Spacer below the toolbar
		View headerView = inflater.inflate(R.layout.listview_header, null);
		// The spacer is as tall as the action bar, so the first row starts below the toolbar.
		headerView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, actionBarHeight));
		listView.addHeaderView(headerView);
		// Built from the current items, so a retained fragment shows its earlier data in the
		// recreated view.
		listView.setAdapter(createAdapter());
	}

	protected BaseListAdapter createAdapter() {
		return newAdapter(items);
	}

	protected abstract BaseListAdapter newAdapter(List<E> items);

	protected abstract String getErrorMessage(Exception e);

	protected void showError(String errorMsg) {
		ToastUtils.show(getActivity(), errorMsg);
	}

	@Override
	public void onLoaderReset(Loader loader) {
		// nothing to do
	}

	protected void showLoaded() {
		// Passing true makes setLoading show the list or the empty view; the fade-in runs only
		// while the fragment is resumed.
		setLoading(true, isResumed());
	}

	protected Exception extractException(Loader loader) {
		// Only an AsyncDataLoader can report a load failure; any other loader counts as success.
		if (loader instanceof AsyncDataLoader) {
			AsyncDataLoader<List> dl = (AsyncDataLoader<List>) loader;
			return dl.takeException();
		} else
			return null;
	}

	protected BaseListAdapter getListAdapter() {
		if (listView != null)
			return (BaseListAdapter) listView.getAdapter();
		return null;
	}

	/**
	 * Override {@link #onItemsLoaded(Loader, List)} instead of this method.
	 */
	@Override
	public void onLoadFinished(Loader loader, Object data) {
		onItemsLoaded(loader, (List) data);
	}

	public StickyListHeadersListView getListView() {
		return listView;
	}

	protected boolean isAttached() {
		// setLoading, loadData and onOptionsItemSelected do nothing while this is false.
		return getActivity() != null;
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
	}

	public void onItemsLoaded(Loader<List<E>> loader, List<E> items) {
		// Runs for every result, success or failure, ending the indicators that loadData started.
		refreshListener.setToolbarEnabled(false);
		swipeRefresh.setRefreshing(false);
		getActivity().setProgressBarIndeterminateVisibility(false);
		Exception e = extractException(loader);
		if (e != null) {
			// On failure items and the adapter keep their previous contents.
			showError(getErrorMessage(e));
		} else {
			this.items = items;
			// The adapter receives an array copy; items keeps the list so later pages can be
			// appended to a copy of it.
			getListAdapter().setItems(this.items.toArray());
		}
		showLoaded();
	}

	/**
	 * Does nothing without a view; returns this so calls can be chained.
	 */
	protected BaseListFragment setEmptyTextResource(int emptyText) {
		if (emptyView != null)
			emptyView.setText(emptyText);
		return this;
	}

	protected BaseListFragment setEmptyText(String emptyText) {
		if (emptyView != null)
			emptyView.setText(emptyText);
		return this;
	}

	protected BaseListFragment setListAdapter(BaseListAdapter adapter) {
		if (listView != null)
			listView.setAdapter(adapter);
		return this;
	}

	/**
	 * loading true shows content: the list when items has elements, otherwise the empty view;
	 * false shows the progress bar and hides both. Example: while the bar shows, a first result
	 * with no items and setLoading(true, true) hides the bar and the list and fades in the empty
	 * view.
	 */
	public BaseListFragment setLoading(boolean loading, boolean useAnimation) {
		if (!isAttached())
			return this;
		// Already in the requested state: for content it picks list or empty view again without
		// animating, in case items changed; for the bar nothing changes.
		if (loading == loadingShown) {
			if (loading) {
				if (items.isEmpty()) {
					hideView(listView).showView(emptyView);
				} else
					hideView(emptyView).showView(listView);
			}
			return this;
		}
		loadingShown = loading;
		if (loading) {
			if (!items.isEmpty())
				hideView(loadingView).hideView(emptyView)
						.animateView(listView, useAnimation).showView(listView);
			else
				hideView(loadingView).hideView(listView)
						.animateView(emptyView, useAnimation).showView(emptyView);
		} else {
			hideView(listView).hideView(emptyView)
					.animateView(loadingView, useAnimation).showView(loadingView);
		}
		return this;
	}

	/**
	 * Fades the view in, or cancels any running animation when not animating; returns this so the
	 * calls chain.
	 */
	private BaseListFragment animateView(View view, boolean animate) {
		if (view != null) {
			if (animate)
				view.startAnimation(AnimationUtils.loadAnimation(getActivity(),
						android.R.anim.fade_in));
			else
				view.clearAnimation();
		}
		return this;
	}

	private BaseListFragment hideView(View view) {
		ViewUtils.setGone(view, true);
		return this;
	}

	private BaseListFragment showView(View view) {
		ViewUtils.setGone(view, false);
		return this;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A retained fragment with data shows it at once; otherwise initLoader starts loader 0 or
		// reconnects to one that already exists.
		if (!items.isEmpty()) {
			setLoading(true, false);
		} else {
			getLoaderManager().initLoader(0, null, this);
		}
		// Posted so it runs after layout; the swipe indicator spins whenever the list is not
		// visible at that point.
		swipeRefresh.post(new Runnable() {
			@Override
			public void run() {
				if (listView != null && listView.getVisibility() != View.VISIBLE) {
					swipeRefresh.setRefreshing(true);
				}
			}
		});
	}

	public void refresh() {
		Bundle bundle = new Bundle();
		bundle.putBoolean("forceRefresh", true);
		loadData(bundle);
	}

	/**
	 * restartLoader drops any running load with id 0 and calls onCreateLoader with args, so
	 * subclasses build the new loader from their current state.
	 */
	private void loadData(Bundle args) {
		if (!isAttached())
			return;
		swipeRefresh.setRefreshing(true);
		refreshListener.setToolbarEnabled(true);
		getActivity().setProgressBarIndeterminateVisibility(true);
		getLoaderManager().restartLoader(0, args, this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Throws ClassCastException if the activity does not implement ToolbarListener.
			refreshListener = (ToolbarListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implenet onAttachRefreshListener");
		}
	}
}

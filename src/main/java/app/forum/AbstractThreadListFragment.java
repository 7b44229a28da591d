/*
 * Loads a list of items of type E through loader 0 and shows it in a ListView inside a
 * pull-to-refresh layout, alongside an empty-text view and a progress bar. onViewCreated finds
 * these views and sends empty-view taps and swipes to forceReload. onActivityCreated either shows
 * items already held or starts the loader. Each reload restarts loader 0, and onLoadFinished stops
 * both refresh indicators. It then toasts the loader's exception, or stores the new items and
 * pushes them into the adapter wrapped by HeaderAdapterWrapper, and finally reveals content.
 * Subclasses supply the adapter through newAdapter and the error text through getErrorMessage.
 */
package app.forum;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evnelio.epc.R;

import java.util.Collections;
import java.util.List;

import app.adapter.HeaderAdapterWrapper;
import app.core.AsyncDataLoader;
import app.util.AppLog;
import base.BaseListAdapter;
import app.ui.ToastUtils;
import app.ui.ViewUtils;
import app.forum3.CommonUtils;

public abstract class AbstractThreadListFragment<E> extends Fragment
        implements LoaderManager.LoaderCallbacks<List<E>> {

    /**
     * True once showContent(true, ...) has revealed the list or the empty view. It is reset in
     * onDestroyView, so a newly created view starts again from the progress state.
     */
    protected boolean contentShown;

    protected ListView listView;

    protected TextView emptyView;

    protected ProgressBar progressBar;

    protected SwipeRefreshLayout refreshLayout;

    /**
     * Starts as an immutable empty list, so the isEmpty checks in showContent and
     * onActivityCreated work before any load. Each successful load replaces it wholesale rather
     * than changing it in place.
     */
    protected List<E> items = Collections.emptyList();

    /**
     * Starts a fade-in when fadeIn is true, and otherwise clears any running animation. A null
     * view is ignored. It returns this so hide, fade and show calls can chain.
     */
    private AbstractThreadListFragment<E> fadeView(final View view, final boolean fadeIn) {
        if (view != null) {
            if (fadeIn) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
            } else {
                view.clearAnimation();
            }
        }

        return this;
    }

    private AbstractThreadListFragment<E> hideView(final View view) {
        ViewUtils.setGone(view, true);
        return this;
    }

    /**
     * Only a non-null bundle holding forceRefresh set to true counts. Bundles from forceReload
     * give true, while refresh() passes null and gives false.
     */
    protected static boolean isForceRefresh(final Bundle args) {
        return args != null && args.getBoolean("forceRefresh", false);
    }

    /**
     * Does nothing when detached, because it uses the activity. Otherwise it turns on both refresh
     * indicators, then restarts loader 0, which replaces any running loader and calls
     * onCreateLoader with args.
     */
    private void loadData(final Bundle args) {
        if (!isAttached())
            return;

        refreshLayout.setRefreshing(true);
        getActivity().setProgressBarIndeterminateVisibility(true);
        getLoaderManager().restartLoader(0, args, this);
    }

    private AbstractThreadListFragment<E> showView(final View view) {
        ViewUtils.setGone(view, false);
        return this;
    }

    @Override
    public void onDestroyView() {
        // Dropping the view references makes later calls such as setEmptyText and getThreadAdapter
        // see null instead of destroyed views.
        contentShown = false;
        emptyView = null;
        progressBar = null;
        listView = null;

        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Returns false when detached. The refresh item forces a reload, and other items go to the
        // superclass.
        if (!isAttached())
            return false;

        switch (item.getItemId()) {
            case R.id.menu_refresh:
                forceReload();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The layout must contain views with the ids list, pb_loading, empty and
        // pull_refresh_scrollview. Item clicks are forwarded to onItemClicked, which subclasses
        // may override.
        listView = view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
                onItemClicked((ListView) parent, view, position, id);
            }
        });

        progressBar = view.findViewById(R.id.pb_loading);

        emptyView = view.findViewById(android.R.id.empty);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                forceReload();
            }
        });

        // Runs after listView is assigned, because createAdapter reads it through getListView to
        // build the wrapper.
        attachAdapter(getActivity(), getListView());

        refreshLayout = view.findViewById(R.id.pull_refresh_scrollview);

        refreshLayout.setColorSchemeResources(R.color.refresh_indicator_color_1,
                R.color.refresh_indicator_color_2,
                R.color.refresh_indicator_color_3,
                R.color.refresh_indicator_color_4,
                R.color.refresh_indicator_color_5,
                R.color.refresh_indicator_color_6);

        // The spinner starts 50 dp plus the action bar height from the top and ends 100 dp plus
        // that height, so it appears below the action bar.
        refreshLayout.setProgressViewOffset(true,
                AppLog.dpToPx(view.getContext(), 50.0f) + CommonUtils.getActionBarHeight(view.getContext()),
                AppLog.dpToPx(view.getContext(), 100.0f) + CommonUtils.getActionBarHeight(view.getContext()));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceReload();
            }
        });
    }

    protected void attachAdapter(final Activity activity, final ListView listView) {
        listView.setAdapter(createAdapter());
    }

    protected abstract BaseListAdapter newAdapter(List<E> items);

    /**
     * The wrapper built here is what getThreadAdapter casts back and what onLoadFinished unwraps
     * to reach the BaseListAdapter.
     */
    @SuppressWarnings("unchecked")
    protected HeaderAdapterWrapper createAdapter() {
        final BaseListAdapter listAdapter = newAdapter(items);
        return new HeaderAdapterWrapper(getListView(), listAdapter);
    }

    @Override
    public void onLoaderReset(final Loader<List<E>> loader) {
    }

    protected void forceReload() {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("forceRefresh", true);
        loadData(bundle);
    }

    protected abstract String getErrorMessage(final Exception exception);

    /**
     * Only AsyncDataLoader instances can report a failure. Any other loader yields null, which
     * onLoadFinished treats as success.
     */
    protected Exception getLoaderException(final Loader<List<E>> loader) {
        return loader instanceof AsyncDataLoader ?
                ((AsyncDataLoader<?>) loader).takeException() : null;
    }

    protected HeaderAdapterWrapper getThreadAdapter() {
        return listView != null ? (HeaderAdapterWrapper) listView.getAdapter() : null;
    }

    public ListView getListView() {
        return listView;
    }

    protected boolean isAttached() {
        return getActivity() != null;
    }

    public void onItemClicked(final ListView listView, final View v, final int position, final long id) {

    }

    /**
     * On failure the old items stay and only a toast is shown. On success the field is replaced
     * and the adapter receives the items as an array. Both paths end in showLoaded, so the
     * progress view always gives way to the list or the empty view.
     */
    @Override
    public void onLoadFinished(final Loader<List<E>> loader,
                               final List<E> items) {
        refreshLayout.setRefreshing(false);
        getActivity().setProgressBarIndeterminateVisibility(false);

        final Exception exception = getLoaderException(loader);
        if (exception != null) {
            showError(getErrorMessage(exception));
        } else {
            this.items = items;
            ((BaseListAdapter) getThreadAdapter().getWrappedAdapter()).setItems(items.toArray());
        }
        showLoaded();
    }

    /**
     * Passes null arguments, so isForceRefresh reports false for this load.
     */
    public void refresh() {
        loadData(null);
    }

    protected AbstractThreadListFragment<E> setEmptyText(final String message) {
        if (emptyView != null) {
            emptyView.setText(message);
        }

        return this;
    }

    protected AbstractThreadListFragment<E> setListAdapter(final ListAdapter adapter) {
        if (listView != null) {
            listView.setAdapter(adapter);
        }

        return this;
    }

    /**
     * When the requested state equals the current one and content is shown, it only re-picks list
     * or empty view from items, without animation. For example, a load that empties the list swaps
     * the list for the empty text. On a real change it hides the other views, optionally fades the
     * target in, and shows it. It does nothing while detached.
     */
    public AbstractThreadListFragment<E> showContent(boolean show, boolean animate) {
        if (!isAttached())
            return this;
        if ((show == contentShown)) {
            if (contentShown) {
                if (items.isEmpty()) {
                    hideView(listView).showView(emptyView);
                } else {
                    hideView(emptyView).showView(listView);
                }
            }

            return this;
        }

        // For example, with contentShown false, show true and three items, the progress bar and
        // empty view are hidden and the list fades in.
        contentShown = show;
        if (contentShown) {
            if (!items.isEmpty()) {
                hideView(progressBar).hideView(emptyView).fadeView(listView, animate)
                        .showView(listView);
            } else {
                hideView(progressBar).hideView(listView).fadeView(emptyView, animate)
                        .showView(emptyView);
            }
        } else {
            hideView(listView).hideView(emptyView).fadeView(progressBar, animate)
                    .showView(progressBar);
        }
        return this;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Items already held, such as after view recreation, are shown at once. Otherwise
        // initLoader reuses loader 0 if it exists and creates it if it does not.
        if (!items.isEmpty()) {
            showContent(true, false);
        } else {
            getLoaderManager().initLoader(0, null, this);
        }

        // Posted so it runs after layout. If the list is still hidden, because no content has been
        // shown yet, the swipe spinner is turned on.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                final View list = listView;
                if (list != null && list.getVisibility() != View.VISIBLE) {
                    refreshLayout.setRefreshing(true);
                }
            }
        });
    }

    protected void showError(final String message) {
        ToastUtils.show(getActivity(), message);
    }

    /**
     * Animates only while resumed, so a load that finishes in the background switches views
     * without a fade.
     */
    protected void showLoaded() {
        showContent(true, isResumed());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the fragment receives no menu callbacks, including the refresh item handled
        // in onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.post_list_fragment, null);
    }
}

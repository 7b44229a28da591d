/*
 * Shows one forum's threads, fetched page by page through ThreadRepository, with endless
 * scrolling. The forum and starting page come from the arguments built by newInstance. Scrolling
 * near the end raises pageNum, marks the fragment busy, shows a footer spinner and restarts the
 * loader. The loader fetches page pageNum, records navigation and hasMore, and appends the page to
 * a copy of the current items. When loading finishes, onItemsLoaded clears the busy flag, hides
 * the footer and notifies the activity's ToolbarListener. The menu toggles favorite, starts a new
 * post, switches post order or filters by thread type, and refresh() restarts from page 1.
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

import androidx.loader.content.Loader;

import com.evnelio.epc.R;
import com.evnelio.epc.activity.ForumPostActivity;
import com.evnelio.epc.activity.PostingActivity;
import com.evnelio.epc.adapter.ForumThreadAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import app.core.AppPreferences;
import app.core.AsyncDataLoader;
import app.core.ToolbarListener;
import app.core.ToolbarScrollListener;
import app.data.AppDatabase;
import app.forum2.ResultPage;
import app.forum2.ThreadRepository;
import app.ui.ToastUtils;
import app.forum3.CommonUtils;
import app.model.Forum;
import app.model.ThreadInfo;

public class ForumThreadFragment extends BaseListFragment<ThreadInfo> {

    /**
     * Read from the arguments once in onCreate. Menu actions (favorite, post order, thread type)
     * and each load (navigation) change it.
     */
    private Forum forum;

    /**
     * The page most recently requested. A scroll load increments it, showError decrements it, and
     * refresh resets it to 1.
     */
    private int pageNum;

    /**
     * Turns false once a result page reports a limit of 1, which stops further scroll loads.
     */
    private boolean hasMore;

    /**
     * False while a load is pending, so repeated scroll events cannot start a second load.
     */
    private boolean idle;

    /**
     * A footer spinner, inflated in onCreateView and added to the list in configureListView.
     */
    private View loadingView;

    public static ForumThreadFragment newInstance(final Forum forum) {
        final ForumThreadFragment threadListFragment = new ForumThreadFragment();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("forum_parcelable", forum);
        bundle.putInt("page_num", 1);
        threadListFragment.setArguments(bundle);
        return threadListFragment;
    }

    @Override
    protected ForumThreadAdapter newAdapter(List<ThreadInfo> items) {
        return new ForumThreadAdapter(getActivity().getLayoutInflater(), items,AppPreferences.getInstance(getActivity()).getFontSize());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The null check means the arguments are read only when the field is still unset.
        if (forum == null) {
            forum = getArguments().getParcelable("forum_parcelable");
            pageNum = getArguments().getInt("page_num");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated before the main layout so it exists when configureListView adds it as the
        // footer.
        loadingView = inflater.inflate(R.layout.loading_view, null);

        return inflater.inflate(R.layout.forum_item_list, null);
    }

    @Override
    public void onDestroyView() {
        setListAdapter(null);
        loadingView = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so no callbacks reach an activity that has been detached.
        refreshListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (!isAttached())
            return false;

        switch (item.getItemId()) {
            case R.id.menu_favorite:
                // The toggled flag is saved through the forum DAO. Invalidating the menu makes
                // onPrepareOptionsMenu retitle the favorite item.
                forum.setFavorite(!forum.isFavorite());
                AppDatabase.getInstance(getActivity()).getForumDao().updateForum(forum);
                getActivity().supportInvalidateOptionsMenu();
                if (forum.isFavorite()) {
                    ToastUtils.show(getActivity(), R.string.msg_favorite_forum_added);
                } else {
                    ToastUtils.show(getActivity(), R.string.msg_favorite_forum_removed);
                }
                return true;
            case R.id.menu_new_post:
                final ThreadInfo threadInfo = new ThreadInfo();
                threadInfo.setForumId(forum.getForumId());
                // Request code 60 is matched in onActivityResult.
                startActivityForResult(
                        PostingActivity.createIntent(getActivity(), threadInfo, PostingActivity.PostingOperation.NEW_POST), 60);
                return true;
            case R.id.menu_post_order:
                // Traced through the branches: a null or "lastpost" order becomes "dateline", and
                // any other value becomes "lastpost". Then refresh reloads from page 1.
                String postOrder = "lastpost";
                if (forum.getPostOrder() != null && !forum.getPostOrder().equals("lastpost")) {
                    postOrder = "lastpost";
                } else {
                    postOrder = "dateline";
                }

                forum.setPostOrder(postOrder);

                getActivity().supportInvalidateOptionsMenu();

                refresh();

                return true;
            default:
                // Thread-type items use ids from 100 upward. With three names, ids 100 to 102
                // select types 0 to 2, and id 103 is "All", which clears the filter. Indexes at or
                // past the id array's length are ignored.
                if (forum.getThreadTypeNames() != null && forum.getThreadTypeNames().length > 0) {
                    final int index = item.getItemId() - 100;
                    if (index == forum.getThreadTypeNames().length) {
                        forum.setThreadType(null);
                        refresh();
                    } else if (index < forum.getThreadTypeIds().length) {
                        forum.setThreadType(forum.getThreadTypeIds()[index]);
                        refresh();
                    }
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        final MenuItem all = menu.findItem(R.id.menu_thread_type);

        if (all != null && forum != null) {
            // Add the forum's thread types to the thread type menu once.
            if (forum.getThreadTypeNames() != null && forum.getThreadTypeNames().length > 0 && all.getSubMenu().size() == 0) {
                for (int i = 0; i < forum.getThreadTypeNames().length; i++) {
                    all.getSubMenu().addSubMenu(200, i + 100, i, forum.getThreadTypeNames()[i]);
                }
                all.getSubMenu().addSubMenu(200, 100 + forum.getThreadTypeNames().length, forum.getThreadTypeNames().length,
                        "All");
            }

            // Hides the thread-type menu when the forum provides no types to fill it.
            if (all.getSubMenu().size() == 0) {
                all.setVisible(false);
            }
        }

        // Posting requires a login, so the new-post item is hidden for signed-out users.
        if (!CommonUtils.isLoggedIn()) {
            menu.findItem(R.id.menu_new_post).setVisible(false);
        }

        final MenuItem order = menu.findItem(R.id.menu_post_order);
        // The title follows the same test as the post-order branch in onOptionsItemSelected: a
        // null or "lastpost" order gives one title, and anything else gives the other.
        if (forum == null || forum.getPostOrder() == null || forum.getPostOrder().equals("lastpost")) {
            order.setTitle(R.string.action_post_order_author);
        } else {
            order.setTitle(R.string.action_post_order_reply);
        }

        final MenuItem favorite = menu.findItem(R.id.menu_favorite);
        if (favorite != null && forum != null) {
            favorite.setTitle(forum.isFavorite() ?
                    R.string.action_favorite_remove :
                    R.string.action_favorite_add);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both flags are reset for each new view, so scrolling can load again.
        idle = true;
        hasMore = true;

        listView.setOnScrollListener(new ToolbarScrollListener(refreshListener,
                CommonUtils.getActionBarHeight(view.getContext())) {
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);

                // True within five rows of the end. For example, with first 40, visible 10 and
                // total 55, 40 + 10 + 5 = 55 >= 55, so a load starts.
                final boolean isLastItem = (firstVisibleItem + visibleItemCount + 5) >= totalItemCount;

                if (isLastItem && idle && hasMore) {
                    // pageNum is raised before the restart because the loader reads the field, not
                    // the arguments.
                    ForumThreadFragment.this.pageNum++;
                    idle = false;
                    loadingView.setVisibility(View.VISIBLE);
                    final Bundle bundle = new Bundle();
                    bundle.putInt("forum_id", ForumThreadFragment.this.forum.getForumId());
                    bundle.putInt("page_num", ForumThreadFragment.this.pageNum);
                    ForumThreadFragment.this.getLoaderManager().restartLoader(0, null, ForumThreadFragment.this);
                }
            }
        });
    }

    @Override
    protected void configureListView(Activity activity, StickyListHeadersListView listView) {
        // The footer count check keeps the footer from being added twice when this runs again.
        if (listView.getFooterViewsCount() == 0) {
            listView.addFooterView(loadingView, null, false);
        }
        super.configureListView(activity, listView);
    }

    @Override
    protected String getErrorMessage(final Exception exception) {
        return CommonUtils.getErrorMessage(getActivity(), exception);
    }

    @Override
    protected void showError(final String errorMessage) {
        super.showError(errorMessage);
        // The page failed to load, so the next scroll asks for it again.
        pageNum--;
    }

    @Override
    public Loader<List<ThreadInfo>> onCreateLoader(final int id, final Bundle args) {
        // Copies the current items at loader creation, so later pages are appended to the copy and
        // not to the shown list off the UI thread. refresh() empties them first, so page 1 replaces
        // the list while later pages append.
        final List<ThreadInfo> existing = new ArrayList<>(items);
        // Also runs on the refresh path, so idle is false for any load, not only scroll loads.
        refreshListener.setToolbarEnabled(true);
        idle = false;
        return new AsyncDataLoader<List<ThreadInfo>>(getActivity(), items) {
            @Override
            public List<ThreadInfo> loadData() throws Exception {
                List<ThreadInfo> list = null;
                if (ForumThreadFragment.this.getActivity() != null) {
                    final ResultPage<ThreadInfo> resultPage = ThreadRepository.fetchThreads(
                            ForumThreadFragment.this.getString(R.string.url_format_thread), forum, pageNum,
                            AppDatabase.getInstance(ForumThreadFragment.this.getActivity()),
                            AppPreferences.getInstance(ForumThreadFragment.this.getActivity()).isHideStickyThread());
                    // The page's error is rethrown, so no items are returned and the forum's
                    // navigation keeps its old value.
                    if (resultPage.getError() != null) {
                        throw resultPage.getError();
                    } else {
                        list = resultPage.getItems();
                        forum.setNavigation(resultPage.getNavigation());
                    }

                    hasMore = !(resultPage.getLimit() == 1);
                }

                // For example, with 20 threads already shown and 20 more on page 2, 40 are
                // returned. After refresh the copy is empty, so page 1 replaces the list.
                if (!existing.isEmpty() && list != null) {
                    existing.addAll(list);
                    list = existing;
                }

                return list != null ? list : Collections.EMPTY_LIST;
            }
        };
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText("No thread found");
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Code 60 is the new-post request. The list reloads only when the refresh-after-post
        // preference is on.
        if (requestCode == 60) {
            if (AppPreferences.getInstance(getActivity()).isRefreshAfterPost()) {
                refresh();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onItemsLoaded(final Loader<List<ThreadInfo>> loader,
                               final List<ThreadInfo> items) {
        super.onItemsLoaded(loader, items);

        // Reopens scroll loading and hides the footer. It passes the forum, with its updated
        // navigation, to the activity, and invalidates the menu so thread types can be added.
        idle = true;

        loadingView.setVisibility(View.INVISIBLE);

        refreshListener.onDataLoaded(forum);

        getActivity().supportInvalidateOptionsMenu();

        refreshListener.setToolbarEnabled(false);
    }

    @Override
    public void onListItemClick(final ListView l, final View v, final int position,
                                final long id) {
        // Positions at or past items.size(), such as a footer row, are ignored.
        if (items != null && position < items.size()) {
            final Intent threadActivity = new Intent(getActivity(), ForumPostActivity.class);
            threadActivity.putExtra("forum_thread_parcelable",
                    (Parcelable) items.get(position));
            startActivity(threadActivity);
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement ToolbarListener. Otherwise a ClassCastException
            // naming the activity is thrown.
            refreshListener = (ToolbarListener) activity;
        } catch (final ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implenet onAttachRefreshListener");
        }
    }

    @Override
    public void refresh() {
        // Returns to page 1 and empties items, so onCreateLoader's copy is empty and the result
        // replaces the list. It scrolls to the top before reloading.
        pageNum = 1;
        items = Collections.emptyList();
        getListView().setSelection(0);
        super.refresh();
    }
}

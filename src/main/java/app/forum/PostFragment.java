/*
 * Shows one page of a forum thread's posts and keeps the shared ThreadInfo up to date. The loader
 * builds a redirect URL from the thread id and create time, or a page URL from the thread id and
 * pageNum. It parses the page with ForumPostParser and writes the page count, title, reply count
 * and last page back into the thread. On the thread's tracked page, PostScrollListener stores the
 * highest floor scrolled past, and onLoadFinished highlights the first post at or beyond it. The
 * host activity must be a ToolbarListener, and the list shifts by headerOffset to match the
 * toolbar.
 */
package app.forum;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.loader.content.Loader;

import com.evnelio.epc.App;
import com.evnelio.epc.R;
import com.evnelio.epc.activity.PostingActivity;

import java.util.Collections;
import java.util.List;

import app.adapter.PostAdapter;
import app.core.AppPreferences;
import app.core.AsyncDataLoader;
import app.core.ToolbarListener;
import app.core.ToolbarScrollListener;
import app.dialog.ReportDialog;
import app.forum2.ForumPostParser;
import app.forum2.PostPage;
import app.forum3.CommonUtils;
import app.forum3.PostPermissions;
import base.BaseListAdapter;
import app.logging.Logger;
import app.model.Post;
import app.model.ThreadInfo;
import app.util.AppLog;

public class PostFragment extends AbstractThreadListFragment<Post> {

    /**
     * Toolbar scroll listener that also records reading progress. It reads the fragment's items,
     * pageNum and thread directly.
     */
    public class PostScrollListener extends ToolbarScrollListener {

        public PostScrollListener(ToolbarListener listener, int toolbarHeight) {
            super(listener, toolbarHeight);
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Tracking runs only while getUserVisibleHint() holds.
            if (getUserVisibleHint()) {
                super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
                // remember the furthest post seen on the thread's tracked page
                // the list has a header row, so position firstVisibleItem shows item firstVisibleItem - 1
                if (firstVisibleItem > 0 && items.size() >= firstVisibleItem && pageNum == thread.getPage()) {
                    // Example: firstVisibleItem 5 reads items[4]. If its floor is 12 and the
                    // stored value is 9, 12 is stored. The size check keeps firstVisibleItem - 1
                    // inside the list.
                    int floor = items.get(firstVisibleItem - 1).getFloor();
                    if (floor > thread.getForumId()) {
                        thread.setForumId(floor);
                    }
                }
            }
        }
    }

    /**
     * The top offset is 20 dp plus headerOffset, so the target row sits below the header space.
     */
    private void scrollToPositionWithOffset(ListView listView, int position) {
        listView.setSelectionFromTop(position, AppLog.dpToPx(requireContext(), 20F) + headerOffset);
    }

    /**
     * Thread and page go into the arguments under the keys onCreate reads back.
     */
    public static PostFragment newInstance(ThreadInfo thread, int pageNum) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("forum_thread_parcelable", thread);
        bundle.putInt("page_num", pageNum);
        PostFragment fragment = new PostFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void startPosting(Post post, PostingActivity.PostingOperation operation) {
        Intent intent = PostingActivity.createIntent(getActivity(), thread, operation);
        // A null post means a plain reply from the menu. Request code 60 is matched in onActivityResult.
        intent.putExtra("quote_thread_id", post);
        startActivityForResult(intent, 60);
    }

    /**
     * Uses the same offset as scrollToPositionWithOffset, but on getListView() and with a log
     * line.
     */
    private void highlightPosition(int position) {
        getListView().setSelectionFromTop(position, AppLog.dpToPx(getActivity(), 20F) + headerOffset);
        Logger.log("Highlight Position: %d", position);
    }

    /**
     * Detaches the adapter before the base view is torn down.
     */
    public void onDestroyView() {
        setListAdapter(null);
        super.onDestroyView();
    }

    public void onDetach() {
        super.onDetach();
        // Cleared after detaching. onLoadFinished checks it for null before its final updateScroll
        // call.
        refreshListener = null;
    }

    /**
     * Finds postId among the loaded posts by equals and selects its row at index + 1 for the
     * header. It applies the same positioning again 800 ms later. Whether or not a match is found,
     * pageNum becomes page.
     */
    public void scrollToPost(int page, Long postId) {
        if (postId != null) {
            final ListView listView = getListView();
            if (listView != null && items != null) {
                for (int j = 0; j < items.size(); j++) {
                    if (postId.equals(items.get(j).getPostId())) {
                        // +1 for the header row, as in highlightPosition
                        listView.setSelectionFromTop(j + 1, AppLog.dpToPx(requireContext(), 20F) + headerOffset);
                        final int position = j + 1;
                        listView.postDelayed(new Runnable() {

                            public void run() {
                                scrollToPositionWithOffset(listView, position);
                            }
                        }, 800L);
                        break;
                    }
                }
            }
        }
        pageNum = page;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (!isAttached()) {
            return false;
        }
        int itemId = item.getItemId();
        // Share and browser both format url_format_post with the thread id and the current
        // pageNum. The shared text is the URL, " - " and the title.
        if (itemId == R.id.menu_share) {
            String s = String.format(getString(R.string.url_format_post), new Object[]{
                    thread.getTid(), Integer.valueOf(pageNum)
            });
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.putExtra("android.intent.extra.TEXT", (new StringBuilder()).append(s).append(" - ").append(thread.getTitle()).toString());
            intent.setType("text/plain");
            startActivity(Intent.createChooser(intent, getResources().getText(R.string.send_to)));
            return true;
        }
        if (itemId == R.id.menu_open_browser) {
            String s1 = String.format(getString(R.string.url_format_post), new Object[]{
                    thread.getTid(), Integer.valueOf(pageNum)
            });
            Intent intent1 = new Intent();
            intent1.setAction("android.intent.action.VIEW");
            intent1.addCategory("android.intent.category.BROWSABLE");
            intent1.setData(Uri.parse(s1));
            Intent chooser = Intent.createChooser(intent1, getString(R.string.post_open_in_browser_chooser_title));
            // The chooser is started only while attached to an activity, and the item still counts
            // as handled.
            if (getActivity() != null) {
                startActivity(chooser);
            }
            return true;
        }
        if (itemId == R.id.menu_reply) {
            // A null post makes a plain reply rather than a quote.
            startPosting(null, PostingActivity.PostingOperation.NORMAL_REPLY);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    protected void attachAdapter(Activity activity, ListView listview) {
        super.attachAdapter(activity, listview);
        // Replaces any earlier listener. getScrollListener and updateScroll use this field.
        scrollListener = new PostScrollListener(refreshListener, CommonUtils.getActionBarHeight(activity));
        listview.setOnScrollListener(scrollListener);
        // Tapping the footer forces a reload of the current page.
        View view = getActivity().getLayoutInflater().inflate(R.layout.post_list_footer, null);
        view.setOnClickListener(new android.view.View.OnClickListener() {


            public void onClick(View view2) {
                forceReload();
            }
        });
        getThreadAdapter().addFooterView(view);
        // headerOffset is the action bar height in pixels, and the header row is that plus 33 dp.
        // For example, 168 px + 99 px = 267 px at a density of 3.
        headerOffset = CommonUtils.getActionBarHeight(activity);
        View view1 = LayoutInflater.from(activity).inflate(R.layout.listview_header, null);
        int i = AppLog.dpToPx(activity, 33F);
        view1.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerOffset + i));
        getThreadAdapter().addHeaderView(view1);
        // This goes through updateScroll without forcing, so it takes effect only when getUserVisibleHint() is
        // false.
        scrollToEdge(refreshListener.isToolbarVisible());
    }

    protected BaseListAdapter newAdapter(List items) {
        return new PostAdapter(getActivity().getLayoutInflater(), items, AppPreferences.getInstance(getActivity()).getFontSize());
    }

    public Loader onCreateLoader(int id, Bundle args) {


        // A reference, not a copy. loadData falls back to these rows when nothing new is parsed.
        final List oldItems = items;

        isForceRefresh(args);

        // The toolbar stays enabled while loading, and onLoadFinished() disables it again.
        refreshListener.setToolbarEnabled(true);

        return new AsyncDataLoader<List<Post>>(getActivity(), items) {

            @Override
            public List<Post> loadData() throws Exception {
                List<Post> posts = null;
                if (PostFragment.this.getActivity() != null) {
                    final String url;
                    boolean isRedirectPost = false;
                    // Redirect threads load a highlight URL built from the thread id and create
                    // time, and the parser is told so. Other threads load page pageNum.
                    if (thread.getThreadType() == ThreadInfo.ThreadType.REDIRECT) {
                        url = String.format(
                                PostFragment.this.getString(R.string.url_format_post_redirect_highlight),
                                thread.getTid(),
                                thread.getCreateTime()
                        );
                        isRedirectPost = true;
                    } else {
                        url = String.format(
                                PostFragment.this.getString(R.string.url_format_post),
                                thread.getTid(),
                                pageNum
                        );
                    }

                    PostPage postPage = ForumPostParser.parsePosts(url, thread, pageNum, isRedirectPost);

                    // A parser error is rethrown from loadData instead of being returned as rows.
                    if (postPage.getError() != null) {
                        throw postPage.getError();
                    }
                    posts = postPage.getItems();

                    // The parser's limit, navigation and page values become the thread's page
                    // count, title and reply count. The same thread object is later passed to
                    // refreshListener.onDataLoaded.
                    thread.setPageCount(postPage.getLimit());
                    thread.setTitle(postPage.getNavigation());
                    thread.setReplyCount(postPage.getPage());

                    int lastPage = postPage.getLastPage();
                    // A last page of 0 or less leaves the thread's stored floor unchanged.
                    // onLoadFinished compares pageNum with that value.
                    if (lastPage > 0) {
                        thread.setFloor(lastPage);
                    }
                }
                // Falls back to the old items, then to an empty list, and never returns null. When
                // getActivity() is null, the old rows are kept.
                if (posts != null) {
                    return posts;
                }
                if (!oldItems.isEmpty()) {
                    return oldItems;
                }

                return Collections.emptyList();
            }

        };

    }

    protected String getErrorMessage(Exception exception) {
        return CommonUtils.getErrorMessage(getActivity(), exception);
    }

    public void onLoadFinished(Loader loader, List postList) {
        super.onLoadFinished(loader, postList);
        // The toolbar is told about the updated thread and disabled before the activity and list
        // checks, so this runs even when the view is gone.
        refreshListener.onDataLoaded(thread);
        refreshListener.setToolbarEnabled(false);
        if (getActivity() == null || getListView() == null) {
            return;
        }
        // Registered after each load that reaches here, so long presses on posts open the post
        // menu.
        registerForContextMenu(getListView());
        getActivity().supportInvalidateOptionsMenu();

        // highlight the first post not yet seen on the thread's tracked page
        if (pageNum == thread.getPage() && postList.size() > 0) {
            int i;
            // Example: floors 1 to 10 with a stored floor of 4 stop at i = 3, and row 4 is
            // highlighted after 500 ms.
            for (i = 0; i < postList.size(); i++) {
                if (((Post) postList.get(i)).getFloor() >= thread.getForumId()) {
                    break;
                }
            }
            if (i >= postList.size()) {
                i = -1;
            }

            // A match at i = 0 and no match (i = -1) both skip the highlight.
            if (i > 0) {
                final int position = i + 1;
                getListView().postDelayed(new Runnable() {


                    public void run() {
                        highlightPosition(position);
                    }
                }, 500L);
            }

        }


        // When this page equals the thread's stored floor, the list jumps to the post whose id
        // equals the thread's create time.
        if (pageNum == thread.getFloor()) {
            scrollToPost(thread.getFloor(), thread.getCreateTime());
        }

        // Forced, so the list matches the toolbar even while this fragment is visible.
        if (refreshListener != null)
            updateScroll(refreshListener.isToolbarVisible(), true);


    }

    public void onCreateContextMenu(ContextMenu contextmenu, View view,
                                    android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
        if (view.getId() == android.R.id.list) {
            android.widget.AdapterView.AdapterContextMenuInfo contextmenuinfo1 = (android.widget.AdapterView.AdapterContextMenuInfo) contextmenuinfo;
            String as[] = getResources().getStringArray(R.array.forum_post_menu_items);
            // the list has a header row, so positions are shifted by one
            int i = contextmenuinfo1.position - 1;
            // Header and footer rows fall outside 0 to size - 1 and get no menu. For example,
            // position 0 gives -1.
            if (items.size() > i && i >= 0) {
                Post post = items.get(i);
                // Edit is offered only for the user's own posts while logged in. Reply and quote
                // need canReply, and report is always offered. Item ids 0–3 must match the switch
                // in onContextItemSelected.
                if (CommonUtils.isLoggedIn() && App.getEpcData().getUserId()
                        .equals(post.getAuthorId())) {
                    contextmenu.add(0, 0, 0, as[0]);
                }
                if (PostPermissions.canReply(thread)) {
                    contextmenu.add(0, 1, 1, as[1]);
                    contextmenu.add(0, 2, 2, as[2]);
                }
                contextmenu.add(0, 3, 3, as[3]);
            }
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setEmptyText("No post found");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 60, from startPosting, is handled here. A post result reloads the page
        // only when refresh-after-post is enabled and the result is OK.
        if (requestCode != 60) {
            super.onActivityResult(requestCode, resultCode, data);
        } else if (AppPreferences.getInstance(getActivity()).isRefreshAfterPost() &&
                resultCode == Activity.RESULT_OK) {
            forceReload();
        }
    }

    protected void showError(String errorMessage) {
        super.showError(errorMessage);
        setEmptyText(errorMessage);
        // Marking the thread LOCK is what makes onCreateOptionsMenu change the reply item.
        thread.setThreadType(ThreadInfo.ThreadType.LOCK);
        getActivity().supportInvalidateOptionsMenu();
    }


    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement ToolbarListener; otherwise attaching fails with a
            // ClassCastException naming the activity.
            refreshListener = (ToolbarListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implenet onAttachRefreshListener");
        }
    }

    public boolean onContextItemSelected(MenuItem menuitem) {
        // Only the fragment whose hint says it is visible acts on the item, and any other passes
        // it to super.
        if (!getUserVisibleHint()) {
            return super.onContextItemSelected(menuitem);
        }
        android.widget.AdapterView.AdapterContextMenuInfo contextmenuinfo = (android.widget.AdapterView.AdapterContextMenuInfo) menuitem.getMenuInfo();
        int i = menuitem.getItemId();
        // Minus one for the header row, matching onCreateContextMenu.
        int j = contextmenuinfo.position - 1;
        Post post = items.get(j);
        android.app.Dialog alertdialog = null;
        PostingActivity.PostingOperation postingoperation = null;
        // Ids 0 to 2 choose a posting operation and id 3 a report dialog. Any other id shows an
        // error dialog.
        switch (i) {
            case 2:
                postingoperation = PostingActivity.PostingOperation.QUOTE_REPLY;
                break;

            case 1:
                postingoperation = PostingActivity.PostingOperation.DIRECT_REPLY;
                break;

            case 0:
                postingoperation = PostingActivity.PostingOperation.EDIT_POST;
                break;

            case 3:
                alertdialog = new ReportDialog(getActivity(), post.getReportId());
                break;

        }

        // A posting operation starts PostingActivity and shows no dialog.
        if (alertdialog == null) {
            if (postingoperation != null) {
                startPosting(post, postingoperation);
            } else {
                alertdialog = CommonUtils.buildErrorDialog(getActivity(), "Menu option not defined!").create();
            }
        }

        if (alertdialog != null) {
            alertdialog.show();
        }

        // Returns true even in the error case, so the selection counts as handled.
        return true;
    }


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read from the arguments on every creation, and no saved state is
        // consulted.
        thread = getArguments().getParcelable("forum_thread_parcelable");
        pageNum = getArguments().getInt("page_num");
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // A locked thread keeps the reply item but shows a lock icon and disables it. An unlocked
        // thread hides reply when logged out.
        if (thread != null && thread.getThreadType() == ThreadInfo.ThreadType.LOCK) {
            MenuItem menuitem = menu.findItem(R.id.menu_reply);
            if (menuitem != null) {
                menuitem.setIcon(R.drawable.ic_action_secure_dark);
                menuitem.setEnabled(false);
            }
        } else if (!CommonUtils.isLoggedIn()) {
            menu.removeItem(R.id.menu_reply);
        }
    }

    public void scrollToEdge(boolean toolbarVisible) {
        updateScroll(toolbarVisible, false);
    }

    /**
     * toolbarVisible is whether the toolbar is visible, and force runs the update even while getUserVisibleHint() holds. At
     * the top, a shown toolbar scrolls the list back by headerOffset. A hidden toolbar with a
     * fully visible first row scrolls forward by the same amount and records it as scroll delta.
     */
    public void updateScroll(boolean toolbarVisible, boolean force) {
        if (getListView() == null) {
            return;
        }
        if (!getUserVisibleHint() || force) {

            // Position 0 is the header row, so <= 1 means the header or the first post is at the
            // top.
            if (toolbarVisible && getListView().getFirstVisiblePosition() <= 1) {
                getListView().smoothScrollBy(-headerOffset, 0);
                // Scrolling back records a delta of 0, while scrolling forward records
                // headerOffset.
                getScrollListener().addScrollDelta(0);
            } else if (!toolbarVisible && getListView().getFirstVisiblePosition() == 0 && getListView().getChildAt(0) != null && getListView().getChildAt(0).getTop() >= 0) {
                getListView().smoothScrollBy(headerOffset, 0);
                getScrollListener().addScrollDelta(headerOffset);
            }
            String s = (new StringBuilder()).append("pagenum: ").append(pageNum).append(": ").append(toolbarVisible).append(", ").toString();
            if (getListView() != null) {
                (new StringBuilder()).append(s).append("First: ").append(getListView().getFirstVisiblePosition()).append(", ");
                if (getListView().getChildAt(0) != null)
                    getListView().getChildAt(0).getTop();
            }
            // The listener's visible state is updated on every call that gets past the visibility
            // check, whichever branch ran.
            getScrollListener().setVisibleState(toolbarVisible);
        }
    }

    public PostScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Created in attachAdapter and null until then.
     */
    public PostScrollListener scrollListener;
    /**
     * The host activity, set in onAttach and cleared in onDetach.
     */
    private ToolbarListener refreshListener;
    /**
     * Read from the arguments and then updated in place by loadData, the scroll listener and
     * showError.
     */
    private ThreadInfo thread;
    /**
     * Current page. scrollToPost can change it.
     */
    private int pageNum;
    /**
     * Action bar height in pixels, set in attachAdapter. It is used for the header height and
     * every scroll offset.
     */
    private int headerOffset;
}

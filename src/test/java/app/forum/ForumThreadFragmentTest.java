/*
 * Tests the forum's thread list screen against the server data. It covers listing a forum's
 * threads with paging, a forum id the server does not know, and switching post order and thread
 * type from the toolbar menu. It also covers adding the forum to the favourites listed from the
 * launcher's drawer. The helpers read the toolbar's menu and join its item titles for one
 * comparison.
 */
package app.forum;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.evnelio.epc.R;
import com.evnelio.epc.Screens;
import com.evnelio.epc.activity.ForumThreadActivity;
import com.evnelio.epc.activity.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.data.AppDatabase;
import app.model.Forum;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumThreadFragmentTest extends Screens {

    @Test
    public void aForumListsItsThreadsAndTheEndOfTheListLoadsTheNextPage() throws Exception {
        ForumThreadActivity activity = openCpuForum(launch());
        // The title is the forum's name, and the first row is the rules thread.
        assertEquals("中央處理器", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("本版版規 (請先閱讀)", "[分享] Ryzen 9 9950X 實測心得", "[討論] X3D 遊戲效能",
                "[求助] Core Ultra 9 285K 溫度問題", "[討論] AM5 主機板推介", "[求助] 舊 CPU 點處理好", "[討論] CPU 散熱膏比較L"),
                rows(content(activity), R.id.tv_subject));
        // Page 2 has no next link: nothing more is asked for.
        settle();
        // settle lets any load set off by reaching the end finish before the count is checked.
        assertEquals(7, rowCount(content(activity)));
    }

    @Test
    public void anUnknownForumShowsTheForumsError() throws Exception {
        Forum forum = new Forum();
        // Per the test's name, the id 99 is one the server does not know; the toast must show the
        // server's message, and the list's empty view stays visible.
        forum.setForumId(99);
        ForumThreadActivity activity = Robolectric.buildActivity(ForumThreadActivity.class,
                new Intent().putExtra("forum_parcelable", forum)).setup().get();
        // Waiting for any toast before comparing keeps a slow load from failing the equality
        // check.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("指定的版塊不存在，請返回。", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void postOrderAndThreadTypeRefetch() throws Exception {
        synchronized (server.getData()) {
            // The extra post is added under the server data's lock before the screen opens, so the
            // first fetch already includes it.
            server.getData().addPost(6, 1, "bump");
        }
        ForumThreadActivity activity = openCpuForum(launch());
        BaseListFragment<?> list = content(activity);
        // Under the default order, the asserted thread is at row 1, just below the rules row.
        assertEquals("[求助] 舊 CPU 點處理好", rows(list, R.id.tv_subject).get(1));

        menu(activity).performIdentifierAction(R.id.menu_post_order, 0);
        // Waits for both the full count and a changed row 1, so the check runs on the refetched
        // list and not the old one.
        waitFor(() -> rowCount(list) == 7 && !rows(list, R.id.tv_subject).get(1).contains("舊 CPU"));
        assertEquals("[分享] Ryzen 9 9950X 實測心得", rows(list, R.id.tv_subject).get(1));

        SubMenu types = menu(activity).findItem(R.id.menu_thread_type).getSubMenu();
        // Item 3 is All, and items 0 to 2 filter by type.
        assertEquals("討論 求助 分享 All", titles(types));
        types.performIdentifierAction(types.getItem(1).getItemId(), 0);
        // Item 1 narrows the list to the two threads of that type.
        waitFor(() -> rowCount(list) == 2);
        assertEquals(Arrays.asList("[求助] Core Ultra 9 285K 溫度問題", "[求助] 舊 CPU 點處理好"), rows(list, R.id.tv_subject));

        types.performIdentifierAction(types.getItem(3).getItemId(), 0);
        // Choosing All brings back all seven rows.
        waitFor(() -> rowCount(list) == 7);
    }

    @Test
    public void aFavouriteForumIsListedUnderFavourites() throws Exception {
        MyActivity launcher = launch();
        ForumThreadActivity activity = openCpuForum(launcher);
        // Waits until the forum DAO returns a list, so stored forums exist before the favourite
        // action is used.
        waitFor(() -> AppDatabase.getInstance(activity).getForumDao().getForums(false) != null);
        menu(activity).performIdentifierAction(R.id.menu_favorite, 0);
        // Idling the main looper lets the menu show its new title.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.action_favorite_remove), menu(activity).findItem(R.id.menu_favorite).getTitle());

        tapDrawerItem(launcher, "我的最愛");
        waitFor(() -> rowCount(content(launcher)) > 0);
        // The favourites list now shows this forum by name.
        assertEquals(Arrays.asList("中央處理器"), rows(content(launcher), R.id.tv_forum_name));
    }

    private static Menu menu(ForumThreadActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    private static String titles(Menu menu) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            // Titles are joined with single spaces, with none before the first.
            titles.append(i > 0 ? " " : "").append(menu.getItem(i).getTitle());
        }
        return titles.toString();
    }
}

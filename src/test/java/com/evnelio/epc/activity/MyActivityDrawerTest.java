/*
 * Checks the drawer's items in three account states (logged out, logged in and premium) and that
 * its login item starts LoginActivity. Each state is read from a MyActivity built after the state
 * changes, since the list comes from the activity that was built. Titles are taken from rows the
 * adapter builds, so they are what the drawer draws.
 */
package com.evnelio.epc.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evnelio.epc.R;
import com.evnelio.epc.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyActivityDrawerTest extends Screens {

    /** The drawer's rows as it draws them. */
    private static List<String> drawerTitles(MyActivity activity) {
        ListView drawer = activity.findViewById(R.id.lv_drawer);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // Each row is cast straight to TextView, so the drawer's rows must be plain text
            // views.
            titles.add(((TextView) drawer.getAdapter().getView(i, null, drawer)).getText().toString());
        }
        return titles;
    }

    @Test
    public void drawerHoldsTheLoggedOutItemsOnlyWhenLoggedOutAndItsLoginItemOpensLogin() throws Exception {
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertEquals(Arrays.asList("所有版塊", "我的最愛", "瀏覽記錄", "登入", "購買專業版", "設定", "評分及意見", "更新記錄"),
                drawerTitles(activity));
        tapDrawerItem(activity, "登入");
        // The started intent is recorded rather than launched, so only its target class is
        // checked.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());

        login("alice", "alice123");
        // A new activity is built after logging in, because the drawer built before the login
        // still holds the logged-out items.
        activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertEquals(Arrays.asList("所有版塊", "最新帖子", "我的最愛", "瀏覽記錄", "搜尋", "短消息", "我的帖子", "關注帖子",
                "個人資料", "購買專業版", "設定", "評分及意見", "更新記錄"), drawerTitles(activity));
    }

    @Test
    public void aPremiumUserHasNoBuyItem() {
        AppPreferences.getInstance(app()).setPremium(true);
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Premium drops only the buy item; the other items keep the order of the logged-out list.
        assertEquals(Arrays.asList("所有版塊", "我的最愛", "瀏覽記錄", "登入", "設定", "評分及意見", "更新記錄"),
                drawerTitles(activity));
    }
}

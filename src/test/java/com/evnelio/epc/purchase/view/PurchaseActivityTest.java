/*
 * Tests PurchaseActivity against the billing classes in stubs/billing. setPurchasedForTest decides
 * whether the store reports an earlier purchase, and it is reset after every test. A test first
 * waits until the buy button is enabled, which marks the product details as loaded. The last test
 * drives the launcher's startup count until it opens this screen.
 */
package com.evnelio.epc.purchase.view;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.evnelio.epc.ForumTestSupport;
import com.evnelio.epc.R;
import com.evnelio.epc.activity.MyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.core.AppPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest extends ForumTestSupport {

    @After
    public void unmarkPurchase() {
        BillingClient.setPurchasedForTest(false);
    }

    /**
     * The buy button is enabled only after the price has loaded, so every assert after this sees
     * the loaded screen.
     */
    private static PurchaseActivity openLoaded() throws InterruptedException {
        PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class).setup().get();
        waitFor(() -> activity.findViewById(R.id.btn_buy_pro).isEnabled());
        return activity;
    }

    private static AppPreferences prefs() {
        return AppPreferences.getInstance(app());
    }

    @Test
    public void showsTheStorePriceAndTheDiscount() throws Exception {
        PurchaseActivity activity = openLoaded();
        assertTrue(text(activity, R.id.tv_buy_pro_content).startsWith("專業版 ($15.00)："));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_buy_pro_discount).getVisibility());
        // The discount line is visible and shows a 65% reduction next to the store price of
        // $15.00.
        assertEquals("限時優惠：減 65%", text(activity, R.id.tv_buy_pro_discount));
    }

    @Test
    public void buyEndsUnpaid() throws Exception {
        PurchaseActivity activity = openLoaded();
        activity.findViewById(R.id.btn_buy_pro).performClick();
        // Idling the main looper runs the callbacks queued by the buy flow. Afterwards nothing has
        // been paid and the offer is still shown.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().isPremium());
        assertTrue(text(activity, R.id.tv_buy_pro_content).contains("$15.00"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_buy_pro).getVisibility());
    }

    @Test
    public void markedPurchaseShowsAlreadyPurchasedAndSetsPremium() throws Exception {
        // Set before the screen opens so that its first purchase query sees the purchase.
        BillingClient.setPurchasedForTest(true);
        PurchaseActivity activity = openLoaded();
        // Premium is set from a callback, so it is waited for.
        waitFor(() -> prefs().isPremium());
        assertEquals(activity.getString(R.string.buy_pro_already_purchased), text(activity, R.id.tv_buy_pro_content));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_buy_pro).getVisibility());
    }

    @Test
    public void neverShowResetsTheStartupCount() throws Exception {
        PurchaseActivity activity = openLoaded();
        shadowOf(activity).clickMenuItem(R.id.menu_never_autoshow_purchase);
        // Never show stores -100 as the startup count and closes the screen.
        assertEquals(-100, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_startup_count", 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherOpensThePurchaseScreenAfterTheSetStarts() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putInt("pref_max_startup_count", 2).commit();
        // With a maximum of 2, the first and second launches start nothing. The third launch then
        // passes the maximum and opens the purchase screen.
        for (int start = 1; start <= 2; start++) {
            MyActivity launcher = Robolectric.buildActivity(MyActivity.class).setup().get();
            assertNull("start " + start, shadowOf(launcher).getNextStartedActivity());
        }
        MyActivity launcher = Robolectric.buildActivity(MyActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), next.getComponent().getClassName());
    }
}

// Stand-in for Google Play Billing (com.android.billingclient:billing), which needs the Play Store
// app. It holds the one product "premium", answers that nothing is bought, and ends every purchase
// flow unpaid; only a test's own call to setPurchasedForTest marks the product purchased.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    /**
     * Only three of the library's response codes are defined here, with the library's values; the
     * library defines more, such as ITEM_ALREADY_OWNED and SERVICE_UNAVAILABLE.
     */
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The stand-in never has a pending purchase, so this changes nothing.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds with no checks, whereas the library's build throws IllegalArgumentException when
         * no listener is set or enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    /**
     * A fixed product and price, where the library gets both from Google Play.
     */
    private static final SkuDetails PREMIUM = new SkuDetails("premium", "$15.00");

    /**
     * Null while unpaid. Set only by setPurchasedForTest.
     */
    private static volatile Purchase testPurchase;

    private final PurchasesUpdatedListener listener;

    // Answers arrive later on the main thread, as the store's do.
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * For tests only: marks "premium" as bought (not yet acknowledged), or unpaid again.
     */
    public static void setPurchasedForTest(boolean purchased) {
        testPurchase = purchased ? new Purchase(UUID.randomUUID().toString(), false) : null;
    }

    /**
     * Always answers OK and never calls onBillingServiceDisconnected; the library's setup can
     * fail, for instance with BILLING_UNAVAILABLE.
     */
    public void startConnection(final BillingClientStateListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> list = new ArrayList<>();
        if (SkuType.INAPP.equals(params.getType()) && params.getSkusList().contains(PREMIUM.getSku())) {
            list.add(PREMIUM);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    /**
     * The flow opens, and the buyer leaves it without paying.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        Purchase purchase = testPurchase;
        final List<Purchase> list = purchase != null && SkuType.INAPP.equals(skuType)
                ? Collections.singletonList(purchase) : Collections.<Purchase>emptyList();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = testPurchase;
        final int responseCode;
        if (purchase != null && purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
            testPurchase = new Purchase(purchase.getPurchaseToken(), true);
            responseCode = BillingResponseCode.OK;
        } else {
            responseCode = BillingResponseCode.ITEM_NOT_OWNED;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(responseCode));
            }
        });
    }
}

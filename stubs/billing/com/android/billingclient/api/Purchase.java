// Stand-in for Google Play Billing: the purchase of "premium" that only a test can make.
package com.android.billingclient.api;

public class Purchase {

    /**
     * The library's PurchaseState also has UNSPECIFIED_STATE, 0.
     */
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String purchaseToken;
    private final boolean acknowledged;

    Purchase(String purchaseToken, boolean acknowledged) {
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    /**
     * A test purchase is complete as soon as it is made; it is never pending.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Test purchases have no order, as with the store's license testers.
     */
    public String getOrderId() {
        return null;
    }
}

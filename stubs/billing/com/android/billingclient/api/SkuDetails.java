// Stand-in for Google Play Billing: a product the stand-in lists, with its price as the store shows it.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final String price;

    /**
     * The library builds SkuDetails from the store's JSON string instead.
     */
    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}

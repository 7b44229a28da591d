// Stand-in for Google Play Billing: the result code of a BillingClient call.
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    /**
     * Holds only the code; the library's BillingResult also has a debug message.
     */
    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}

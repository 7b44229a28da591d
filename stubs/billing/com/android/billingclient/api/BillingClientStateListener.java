// Stand-in for Google Play Billing: told when the connection to the (stand-in) store is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}

/*
 * Connects to the Play Billing library, loads details for the single "premium" in-app product and
 * tracks whether it has been bought. connect starts the chain. A successful setup queries product
 * details. A non-empty result marks products loaded and queries existing purchases. Both fresh and
 * queried purchases go through handlePurchase, which acknowledges and reports bought items to the
 * NavigationHost and broadcasts a warning for pending ones. The callbacks and the public accessors
 * share the purchased and productsLoaded flags and the cached SKU map.
 */
package app.billing

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.logging.Logger
import app.purchase.NavigationHost
import app.purchase.PurchaseController
import app.purchase.ResultCallback
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.evnelio.epc.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BillingManager(private val purchaseReceiver: NavigationHost) : PurchaseController {
    /**
     * Routes the purchase updates that the library delivers, such as the outcome of a flow started
     * by launchPurchaseFlow, into onPurchasesUpdated.
     */
    private val purchaseListener: PurchasesUpdatedListener = PurchasesUpdatedListener { d, list -> onPurchasesUpdated(d, list) }
    private val billingClient: BillingClient =
        BillingClient.newBuilder(purchaseReceiver.context()).setListener(purchaseListener).enablePendingPurchases().build()
    /**
     * Keyed by SKU string and null until an OK product query, so launchPurchaseFlow relies on
     * connect having succeeded first.
     */
    private var skuDetailsMap: Map<String, SkuDetails>? = null
    private var purchased = false
    private var productsLoaded = false

    /**
     * Only the PURCHASED and PENDING states act; any other state is ignored. The purchased flag is
     * set and reported at once, without waiting for the acknowledgement.
     */
    private fun handlePurchase(purchase: Purchase) {
        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                if (!purchase.isAcknowledged) { // Acknowledge the purchase if it hasn't already been acknowledged.
                    // The acknowledge request is sent from the IO dispatcher inside a new main
                    // scope, and its result arrives in onAcknowledged.
                    MainScope().launch {
                        withContext(Dispatchers.IO) {
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, ::onAcknowledged)
                        }
                    }
                }
                purchased = true
                reportPurchaseStatus()
            }
            Purchase.PurchaseState.PENDING -> sendWarning(purchaseReceiver.context().getString(R.string.purchase_pending_followup_action))
        }
    }

    /**
     * An OK code sets and reports the flag again; any other code is ignored, leaving purchased as
     * handlePurchase set it.
     */
    private fun onAcknowledged(billingResult: BillingResult) {
        val response = billingResult.responseCode
        when (response) {
            BillingClient.BillingResponseCode.OK -> {
                Logger.log("Ack OK")
                purchased = true
                reportPurchaseStatus()
            }
        }
    }

    /**
     * Only OK results with a non-null list are handled; any other response code is only logged.
     */
    private fun onPurchasesUpdated(billingResult: BillingResult, list: List<Purchase>?) {
        Logger.log("Purchase Response Result %d", billingResult.responseCode)
        val response = billingResult.responseCode
        when (response) {
            BillingClient.BillingResponseCode.OK -> {
                if (list != null) for (purchase in list) handlePurchase(purchase)
            }
        }
    }

    private fun onQueryPurchases(billingResult: BillingResult, purchases: List<Purchase>) {
        Logger.log(
            "Query Purchase: Code %d, purchase size: %d",
            billingResult.responseCode,
            purchases.size
        )
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK ->
                purchases.forEach {
                    handlePurchase(it)
                    Logger.log("Order ID: %s", it.orderId)
                }
        }
    }

    /**
     * Re-reads owned in-app purchases, so items bought earlier are found again after each
     * successful product load.
     */
    fun queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this::onQueryPurchases)
    }

    private fun queryProducts(callback: ResultCallback?) {
        val skuList = ArrayList<String>()
        skuList.add("premium")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build(), { d, list -> onSkuDetailsResponse(callback, d, list) })
    }

    /**
     * An OK response with a null or empty list still replaces the cached map, with null or an
     * empty map, and reports failure. A non-OK code only broadcasts a warning and never calls the
     * callback.
     */
    private fun onSkuDetailsResponse(callback: ResultCallback?, billingResult: BillingResult, list: List<SkuDetails>?) {
        val responseCode = billingResult.responseCode
        when (responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                skuDetailsMap = list?.associateBy { it.sku }
                if (list != null && list.isNotEmpty()) {
                    productsLoaded = true
                    queryPurchases()
                    callback?.onSuccess()
                } else callback?.onFailure()
            }
            else -> sendWarning("Query Products Error")
        }
    }

    /**
     * The same callback is passed on to queryProducts, so it may be called again after each
     * reconnect.
     */
    override fun connect(callback: ResultCallback?) {
        Logger.log("Connecting")
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                when (responseCode) {
                    BillingClient.BillingResponseCode.OK -> queryProducts(callback)
                    else -> callback?.onFailure()
                }
            }
            // Marking products unloaded keeps isProductsLoaded false until the reconnect's product
            // query succeeds.
            override fun onBillingServiceDisconnected() {
                Logger.log("Disconnected")
                callback?.onFailure()
                productsLoaded = false
                connect(callback)
            }
        })
    }
    fun reset() {}
    /**
     * The message travels as the WARNING_MSG extra of a LocalBroadcastManager broadcast, so only
     * receivers registered in this process get it.
     */
    fun sendWarning(s: String) {
        val i = Intent("hk.evnelio.sunny.alert")
        i.putExtra("WARNING_MSG", s)
        LocalBroadcastManager.getInstance(purchaseReceiver.context()).sendBroadcast(i)
    }
    fun getSkuDetailsMap() = skuDetailsMap
    fun isPurchased() = purchased
    fun isProductsLoaded() = productsLoaded
    /**
     * Only a launch error is reported here; the purchase result itself arrives later through
     * purchaseListener.
     */
    fun launchPurchaseFlow() {
        val skuDetails = skuDetailsMap!!["premium"]!!
        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .build()
        val responseCode = billingClient.launchBillingFlow(purchaseReceiver.context(), flowParams).responseCode
        if (responseCode != BillingClient.BillingResponseCode.OK) sendWarning("Error in launching Google Play Purchase")
    }
    /**
     * These setters overwrite the state that the billing callbacks maintain, and a later callback
     * can replace the values again.
     */
    fun setSkuDetailsMap(e: Map<String, SkuDetails>?) {
        skuDetailsMap = e
    }
    fun setPurchased(c: Boolean) {
        purchased = c
    }

    fun setProductsLoaded(d: Boolean) {
        productsLoaded = d
    }

    /**
     * Called after every PURCHASED purchase and every OK acknowledgement, so the host may be
     * notified more than once per purchase.
     */
    fun reportPurchaseStatus() { purchaseReceiver.notifyPurchaseStatus(isPurchased()) }
}

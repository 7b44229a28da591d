/*
 * Shows the pro-upgrade screen. It connects a BillingManager, fills in the price and purchase
 * state once products load, and starts the purchase flow from the button or the menu. onCreate
 * first binds the premium flag stored in AppPreferences, and setupPurchaser then refreshes the
 * state through billing. Each billing callback is posted with runOnUiThread before it touches
 * views. Purchase results arrive through the NavigationHost method notifyPurchaseStatus, which
 * rebinds the views and writes the premium flag back to preferences. The billing manager is reset
 * in onDestroy.
 */
package com.evnelio.epc.purchase.view

import android.app.Activity
import android.os.Bundle
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import base.BaseActivity
import app.billing.BillingManager
import com.evnelio.epc.R
import app.core.AppPreferences
import app.logging.Logger
import app.purchase.NavigationHost
import purchasing.PriceParser
import app.purchase.ResultCallback
import app.util.AppLog
import viewutil.setVisible

class PurchaseActivity : BaseActivity(), NavigationHost {
    /**
     * This is shown until updatePurchaseState replaces it with the store price of the "premium"
     * product. While it starts with "HK", bindPurchaseState skips the discount calculation.
     */
    private var price = "HKD$ 44.0.01"
    private lateinit var _googlePurchaser: BillingManager

    private lateinit var buyProContentView: TextView
    private lateinit var buyProButton: Button
    private lateinit var discountView: TextView

    private lateinit var progressBar: ProgressBar

    private lateinit var _prefsWrapper: AppPreferences

    private fun hideProgressBar() {
        progressBar.visibility = View.GONE
    }

    private fun showProgressBar() {
        progressBar.visibility = View.VISIBLE
    }

    private fun setupPurchaser() {
        // With no network, no billing connection is attempted and a toast is the only feedback, so
        // the button keeps its layout text.
        if (AppLog.isNetworkAvailable(this)) {
            showProgressBar()
            _googlePurchaser.connect(object : ResultCallback {
                override fun onSuccess() {
                    runOnUiThread {
                        hideProgressBar()
                        // updatePurchaseState runs only when the connection succeeded and products
                        // are loaded. Otherwise the views keep the state bound from preferences.
                        if (_googlePurchaser.isProductsLoaded()) {
                            updatePurchaseState()
                        }
                    }
                }

                override fun onFailure() {
                    runOnUiThread {
                        hideProgressBar()
                        buyProButton.setText(R.string.billing_error_purchase)
                    }
                }
            })
        }
        else {
            Toast.makeText(this, getString(R.string.msg_network_unavailable), Toast.LENGTH_LONG).show()
        }
    }

    private fun onBuyClicked(view: View) {
        // Clicks before products load do nothing.
        if (_googlePurchaser.isProductsLoaded()) {
            _googlePurchaser.launchPurchaseFlow()
        }
    }

    private fun onPurchaseResult(purchased: Boolean) {
        bindPurchaseState(purchased)
        // Persisting the reported status lets the options menu and later screens read the same
        // premium flag.
        setProPurchased(this, purchased)
    }

    override fun notifyPurchaseStatus(isPurchased: Boolean) {
        runOnUiThread { onPurchaseResult(isPurchased) }
    }

    override fun context(): Activity {
        return this
    }

    private fun bindPurchaseState(purchased: Boolean) {
        if (purchased) {
            buyProContentView.setText(R.string.buy_pro_already_purchased)
            buyProButton.setVisible(true)
            discountView.setVisible(true)
        }
        else {
            val content = getString(R.string.buy_pro_content)
            val processed = String.format(content, " (" + price + ")")
            buyProContentView.setText(Html.fromHtml(processed))
            buyProButton.setVisible(false)

            Logger.log("Price is $price")
            // Price
            if (!price.startsWith("HK")) {
                // Worked example: a parsed price of 33.0 gives (44.0 - 33.0) / 44.0 = 0.25, which
                // passes the 0.2 threshold and is formatted as 25. A price of 38.0 gives about
                // 0.136 and leaves the discount view untouched.
                val parsedPrice = PriceParser.parsePrice(price, 44.0)
                val discount = (44.0 - parsedPrice) / 44.0
                Logger.log("Price: $parsedPrice, $discount")

                if (discount > 0.2) {
                    discountView.setVisible(false)
                    val discountStr = getString(R.string.buy_pro_discounting)
                    val processed2 = String.format(discountStr, (discount * 100).toInt())
                    discountView.setText(processed2)
                }
            }
        }
        // Rebuilding the options menu makes onCreateOptionsMenu recompute whether the buy item is
        // visible.
        invalidateOptionsMenu()
    }

    /**
     * Updates all of the UI based on the state of the in-app purchase
     *
     */
    private fun updatePurchaseState() {
        // The store price is looked up only when not purchased, because the purchased text does
        // not show the price.
        if (!_googlePurchaser.isPurchased()) {
            val details = _googlePurchaser.getSkuDetailsMap()
            if (details != null && details.containsKey("premium")) {
                price = _googlePurchaser.getSkuDetailsMap()?.get("premium")?.price!!
            }
        }
        bindPurchaseState(_googlePurchaser.isPurchased())
        // The button is enabled and labelled for buying here, after a successful connection with
        // loaded products.
        buyProButton.isEnabled = true
        buyProButton.setText(R.string.buy_pro_btn_buy)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)

        buyProButton = findViewById(R.id.btn_buy_pro)
        buyProContentView = findViewById(R.id.tv_buy_pro_content)
        discountView = findViewById(R.id.tv_buy_pro_discount)

        progressBar = findViewById(R.id.pb)

        setupToolbar()
        _googlePurchaser = BillingManager(this)
        _prefsWrapper = AppPreferences.getInstance(this)

        setupPurchaser()

        // This binds the stored flag, and billing results can rebind the views later through
        // updatePurchaseState or notifyPurchaseStatus.
        bindPurchaseState(_prefsWrapper.isPremium())

        buyProButton.setOnClickListener(View.OnClickListener { onBuyClicked(it) })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.purchase, menu)

        val buyMenu = menu.findItem(R.id.menu_buy_pro)
        if (buyMenu != null) {
            // The buy item is visible only when products are loaded and preferences do not mark
            // the user as premium.
            val show = _googlePurchaser.isProductsLoaded() && !_prefsWrapper.isPremium()
            buyMenu.isVisible = show
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        _googlePurchaser.reset()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
            R.id.menu_buy_pro -> {
                if (_googlePurchaser.isProductsLoaded()) {
                    _googlePurchaser.launchPurchaseFlow()
                }
            }
            R.id.menu_never_autoshow_purchase -> {
                _prefsWrapper.resetStartupCount()
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setupToolbar() {
        val appBar = findViewById<View>(R.id.actionbar_toolbar)
        val toolbar = appBar.findViewById<Toolbar>(R.id.toolbar)
        toolbar.setTitleTextColor(resources.getColor(android.R.color.white))
        setSupportActionBar(toolbar)
    }

    companion object {

        /**
         * Writes the premium flag through the AppPreferences instance for the given activity.
         * onPurchaseResult calls it for every reported purchase status.
         */
        fun setProPurchased(activity: Activity, purchased: Boolean) {
            AppPreferences.getInstance(activity).setPremium(purchased)
        }
    }
}

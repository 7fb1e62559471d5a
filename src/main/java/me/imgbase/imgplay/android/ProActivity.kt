/*
 * Shows the pro upgrade screen and runs a Google Play purchase through GooglePlayController. When
 * the billing client is ready, a controller is built with this activity as its callback, and it
 * queries product details and existing purchases. onPriceLoaded stores the product details and
 * shows the price, and onPurchaseRestored records the purchase token and updates the subtitle. The
 * purchase button launches the billing flow only once both the controller and the product details
 * exist. Failed purchase results are logged to analytics and Crashlytics, and a menu item clears
 * the stored purchase state.
 */
package me.imgbase.imgplay.android

import analytics.AppUtils
import analytics.GooglePlayController
import android.app.Activity
import android.content.DialogInterface
import android.content.IntentSender
import android.os.Bundle
import android.os.RemoteException
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.ProductDetails
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.databinding.ActionDialogBinding
import app.effect.Purchase2
import prefs.PrefsHelper
import util.PurchaseUtils

class ProActivity : BaseActivity(),
        GooglePlayController.PurchaseListener {
    /**
     * Stays null until onBillingClientReady, so every use goes through a safe call.
     */
    private var billingManager: GooglePlayController? = null
    private var orderId: String? = null
    private var purchaseToken: String? = null
    /**
     * Set by onPriceLoaded and cleared in onDestroy; a purchase can only start while it is
     * non-null.
     */
    private var productDetails: ProductDetails? = null
    private lateinit var binding: ActionDialogBinding

    /**
     * Resets the purchase through the controller only when the test_feature resource is true and
     * the current token counts as purchased. The saved order id and token are blanked every time.
     */
    private fun resetPurchaseState() {
        if (resources.getBoolean(R.bool.test_feature)) {
            if (PurchaseUtils.isPurchased(purchaseToken)) {
                billingManager?.resetPurchase(purchaseToken!!)
            }
        }
        // Stores empty strings rather than removing the keys.
        val editor = PrefsHelper.getDefaultSharedPreferences(applicationContext).edit()
        editor.putString("pref_key_purchase_pro_order_id", "")
        editor.putString("pref_key_purchase_pro_token", "")
        editor.apply()
    }

    private fun showPurchaseFailedDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.purchase_failed))
        builder.setMessage(getString(R.string.purchase_failed_message))
        builder.setPositiveButton(R.string.confirm) { dialog, which -> dismissDialog(dialog, which) }
        val dialog = builder.create()
        dialog.show()
    }

    private fun dismissDialog(dialog: DialogInterface, i: Int) {
        dialog.dismiss()
    }

    /**
     * Only asks the controller to query purchases again.
     */
    private fun disconnectBilling() {
        billingManager?.queryPurchases()
    }

    /**
     * Builds the controller, registers this activity for price callbacks and then queries product
     * details and purchases, which later arrive through onPriceLoaded and onPurchaseRestored.
     */
    override fun onBillingClientReady(billingClient: BillingClient) {
        val billing = GooglePlayController(this@ProActivity, billingClient)
        billingManager = billing
        billing.setPriceCallback(this)
        billing.queryProductDetails()
        billing.queryPurchases()
    }

    override fun onPurchaseUpdated(purchase: Purchase) {
        disconnectBilling()
        AppUtils.logEvent(firebaseAnalytics, "Profeature_PurchaseSuccess", "", true)
    }

    override fun onPurchaseRestored(purchaseItem: Purchase2) {
        // The same purchased flag drives the loading state and the "already purchased" subtitle; a
        // token that is not purchased leaves the subtitle unchanged.
        val inkedRestore = PurchaseUtils.isPurchased(purchaseItem.purchaseToken)
        purchaseToken = purchaseItem.purchaseToken
        binding.setLoading(inkedRestore)

        if (inkedRestore) {
            binding.setSubtitle(getString(R.string.already_purchased))
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        super.onPurchasesUpdated(billingResult, purchases)
        val responseCode = billingResult.responseCode
        // OK and ITEM_ALREADY_OWNED are not treated as failures. Any other code, including a user
        // cancellation, is logged with its numeric code and recorded as a non-fatal exception.
        if (responseCode != BillingClient.BillingResponseCode.OK
                && responseCode != BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            AppUtils.logEvent(firebaseAnalytics, "Profeature_PurchaseFail", billingResult.responseCode.toString(), true)
            FirebaseCrashlytics.getInstance().recordException(Exception("Fail to billing. BILLING_RESPONSE_CODE = " + billingResult.responseCode))
        }
    }

    override fun onBackPressed() {
        // Leaving this screen always reports RESULT_OK, whether or not a purchase happened.
        setResult(Activity.RESULT_OK)
        finish()
    }

    fun onClickButtonPurchase(view: View) {
        // Until the price has loaded, a tap does nothing.
        if (billingManager != null && productDetails != null) {
            AppUtils.logEvent(firebaseAnalytics, "Profeature_Purchase")
            try {
                // The application's instance id is stored as the order id before the flow starts.
                // Either launch exception shows the failure dialog instead.
                orderId = (application as ApplicationLoader).instanceId
                billingManager?.launchBillingFlow(this@ProActivity, productDetails!!)
            } catch (e: RemoteException) {
                showPurchaseFailedDialog()
            } catch (e: IntentSender.SendIntentException) {
                showPurchaseFailedDialog()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_pro)

        setSupportActionBar(binding.toolbarBinding.toolbar)
        initToolbar()
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_yellow_leftarrow)
            actionBar.setDisplayShowTitleEnabled(false)
            binding.toolbarBinding.setSubtitle(getString(R.string.pro_upgrade))
        }

        binding.setTitle("")
        binding.setSubtitle(getString(R.string.loading))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_pro_action_bar, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        productDetails = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
                android.R.id.home -> {
                    onBackPressed()
                    return true
                }

                R.id.menu_item_reset -> {
                    resetPurchaseState()
                    return true
                }
        }

        return false
    }

    override fun onPriceLoaded(price: String, productDetails: ProductDetails?) {
        this.productDetails = productDetails
        binding.setTitle(price)
        // The price subtitle is written only while the binding's enabled flag is false.
        if (!binding.enabled) {
            binding.setSubtitle(getString(R.string.price_purchase_pro, price))
        }
    }
}

/*
 * Wraps a BillingClient to sell and restore the single one-time product "pro_p0".
 * queryProductDetails loads its price and details, launchBillingFlow starts a purchase with those
 * details, and queryPurchases reports a restored purchase. Every result goes to one
 * PurchaseListener, which setPriceCallback must install before the async replies arrive, because
 * each callback reads the field at that moment and skips a null listener. Acknowledged purchases
 * are written to two default SharedPreferences keys, and queryPurchases reads those same keys
 * first, so a valid stored order id and token answer without any Billing query. resetPurchase
 * consumes a token and only shows a toast with the outcome.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import app.effect.Purchase2;

import java.util.List;

import me.imgbase.imgplay.android.ApplicationLoader;
import me.imgbase.imgplay.android.R;

import com.android.billingclient.api.QueryPurchasesParams;

public final class GooglePlayController {
    /**
     * Has no members of its own; it only gives the class a static Companion field.
     */
    public static final Companion Companion = new Companion();
    private final Context context;
    private final BillingClient billingClient;
    /**
     * Stays null until setPriceCallback is called, and every reply that arrives while it is null
     * is dropped.
     */
    private PurchaseListener listener;

    public GooglePlayController(final Context context, final BillingClient billingClient) {
        this.context = context;
        this.billingClient = billingClient;
    }

    /**
     * Sends one acknowledge request per purchase in the list, whatever its purchase state. Each
     * reply is handled on its own by onAcknowledgeResponse together with the purchase it belongs
     * to, so replies may arrive in any order.
     */
    private final void acknowledgePurchases(final List<? extends Purchase> list) {
        for (final Purchase purchase : list) {
            final com.android.billingclient.api.AcknowledgePurchaseParams params = com.android.billingclient.api.AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            this.billingClient.acknowledgePurchase(params, billingResult -> onAcknowledgeResponse(purchase, billingResult));
        }
    }

    // Stores the order id and token of an acknowledged purchase.
    private static final void onAcknowledgeResponse(final Purchase purchase, final BillingResult billingResult) {
        // 0 is BillingResponseCode.OK; any other code is only logged, and nothing is stored.
        if (billingResult.getResponseCode() != 0) {
            Log.d("GooglePlayController", "acknowledgeNonConsumablePurchasesAsync response is " + billingResult.getDebugMessage());
            return;
        }
        final String orderId = purchase.getOrderId();
        Purchase2 purchase2;
        // A purchase without an order id yields no Purchase2, so nothing is saved for it.
        if (orderId != null) {
            final String purchaseToken = purchase.getPurchaseToken();
            purchase2 = new Purchase2(orderId, purchaseToken);
        }
        else {
            purchase2 = null;
        }
        if (purchase2 != null && purchase2.isValid()) {
            // These are the two keys that queryPurchases reads back. apply updates the in-memory
            // preferences at once and writes to disk in the background.
            final SharedPreferences.Editor edit = androidx.preference.PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.Companion.getAppContext()).edit();
            edit.putString("pref_key_purchase_pro_order_id", purchase2.getOrderId());
            edit.putString("pref_key_purchase_pro_token", purchase2.getPurchaseToken());
            edit.apply();
        }
    }

    private static final void onProductDetailsResponse(final GooglePlayController googlePlayController, final BillingResult billingResult, final List<ProductDetails> productDetailsList) {
        ProductDetails productDetails = null;
        String productPrice = "";
        // Keeps only the entry whose product id is "pro_p0", and if several match, the last one
        // wins. When an entry has no one-time offer, price is null and String.valueOf turns it
        // into the text "null".
        if (billingResult.getResponseCode() == 0) {
            for (final ProductDetails details : productDetailsList) {
                final String productId = details.getProductId();
                final ProductDetails.OneTimePurchaseOfferDetails offerDetails = details.getOneTimePurchaseOfferDetails();
                String price;
                if (offerDetails != null) {
                    price = offerDetails.getFormattedPrice();
                }
                else {
                    price = null;
                }
                if ("pro_p0".equals(productId)) {
                    productPrice = String.valueOf(price);
                    productDetails = details;
                }
            }
        }
        else {
            // The toast text is the error string plus the numeric code, so code 3 gives
            // "<error_occurred> - 3". It is handed to AppUtils.INSTANCE.postOnMain rather than
            // shown directly from the billing callback.
            final String errorMessage = googlePlayController.context.getString(R.string.error_occurred) + " - " + billingResult.getResponseCode();
            AppUtils.INSTANCE.postOnMain(() -> showError(googlePlayController, errorMessage));
        }
        // The listener is called in both cases; after a failure it gets an empty price and null
        // details.
        final PurchaseListener listener = googlePlayController.listener;
        if (listener != null) {
            listener.onPriceLoaded(productPrice, productDetails);
        }
    }

    private static final void showError(final GooglePlayController googlePlayController, final String errorMessage) {
        AppToast.makeText2(googlePlayController.context, errorMessage, AppToast.LENGTH_SHORT).show();
    }

    // Reports the purchased pro product, or an empty purchase when there is none.
    private static final void onPurchasesResponse(final GooglePlayController googlePlayController, final BillingResult billingResult, final List<Purchase> list) {
        // Every returned purchase is acknowledged before the scan, including purchases of other
        // products or ones not yet in the purchased state.
        googlePlayController.acknowledgePurchases(list);
        for (final Purchase purchase : list) {
            final List<String> products = purchase.getProducts();
            // Only the first product id of each purchase is compared, and state 1 is
            // Purchase.PurchaseState.PURCHASED. The first match ends the method.
            if ("pro_p0".equals(kotlin.collections.CollectionsKt.first(products)) && purchase.getPurchaseState() == 1) {
                final String orderId = purchase.getOrderId();
                Purchase2 purchase2;
                if (orderId != null) {
                    final String purchaseToken = purchase.getPurchaseToken();
                    purchase2 = new Purchase2(orderId, purchaseToken);
                }
                else {
                    purchase2 = null;
                }
                // A matching purchase whose order id is null returns without calling the listener,
                // unlike the no-match case below.
                if (purchase2 != null) {
                    final PurchaseListener listener = googlePlayController.listener;
                    if (listener != null) {
                        listener.onPurchaseRestored(purchase2);
                    }
                    return;
                }
                return;
            }
        }
        final PurchaseListener listener2 = googlePlayController.listener;
        if (listener2 != null) {
            // An empty order id and token tell the listener that no pro purchase was found.
            listener2.onPurchaseRestored(new Purchase2("", ""));
        }
    }

    private static final void onConsumeResponse(final GooglePlayController googlePlayController, final BillingResult billingResult, final String purchaseToken) {
        // The token argument goes unused; only success or failure is shown.
        final boolean successful = billingResult.getResponseCode() == 0;
        AppToast.makeText2(googlePlayController.context, "reset success = " + successful, AppToast.LENGTH_SHORT).show();
    }

    public final void launchBillingFlow(final Activity activity, final ProductDetails productDetails) {
        // BillingFlowParams takes a list, so the single ProductDetails is wrapped in a one-element
        // list.
        final List productDetailsParamsList = kotlin.collections.CollectionsKt.listOf(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build());
        final BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        this.billingClient.launchBillingFlow(activity, flowParams);
    }

    public final void queryProductDetails() {
        // Asks only for "pro_p0" as an in-app ("inapp") product; the reply goes to
        // onProductDetailsResponse with this controller.
        final List productList = kotlin.collections.CollectionsKt.listOf(QueryProductDetailsParams.Product.newBuilder().setProductId("pro_p0").setProductType("inapp").build());
        final QueryProductDetailsParams.Builder setProductList = QueryProductDetailsParams.newBuilder().setProductList(productList);
        this.billingClient.queryProductDetailsAsync(setProductList.build(), (billingResult, list) -> onProductDetailsResponse(this, billingResult, list));
    }

    public final void queryPurchases() {
        // The null checks turn any null read into an empty string before Purchase2 is built.
        final SharedPreferences preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.Companion.getAppContext());
        String orderId = preferences.getString("pref_key_purchase_pro_order_id", "");
        if (orderId == null) {
            orderId = "";
        }
        String purchaseToken;
        if ((purchaseToken = preferences.getString("pref_key_purchase_pro_token", "")) == null) {
            purchaseToken = "";
        }
        final Purchase2 purchase2 = new Purchase2(orderId, purchaseToken);
        // A valid stored pair is reported at once, and queryPurchasesAsync is skipped.
        if (purchase2.isValid()) {
            final PurchaseListener listener = this.listener;
            if (listener != null) {
                listener.onPurchaseRestored(purchase2);
            }
            return;
        }
        this.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult, list) -> onPurchasesResponse(this, billingResult, list));
    }

    /**
     * Consuming the token makes the one-time product purchasable again. The stored preference keys
     * are left unchanged, so queryPurchases keeps reporting the stored pair.
     */
    public final void resetPurchase(final String purchaseToken) {
        final com.android.billingclient.api.ConsumeParams params = com.android.billingclient.api.ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();
        this.billingClient.consumeAsync(params, (billingResult, token) -> onConsumeResponse(this, billingResult, token));
    }

    /**
     * Replaces any earlier listener; passing null stops delivery.
     */
    public final void setPriceCallback(final PurchaseListener listener) {
        this.listener = listener;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * onPriceLoaded gets the formatted price and details of "pro_p0", or an empty price and null
     * details. onPurchaseRestored gets a stored or queried pair, or an empty pair when none was
     * found.
     */
    public interface PurchaseListener {
        void onPriceLoaded(String price, ProductDetails productDetails);

        void onPurchaseRestored(Purchase2 purchase2);
    }
}

// Stand-in for Google Play Billing's BillingClient: there is no store here, so it answers unpaid, always.
// It connects, finds no purchases and no product details, and a purchase flow never buys. Results come
// to the listeners on the main thread, as from the real client.
// The one exception is testPaidProductId, which only tests set.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BillingClient {
    private static final String TAG = "BillingClient";
    private static final String TEST_TOKEN = "test-purchase-token";

    /**
     * Set only by tests, never by the app: the id of an in-app product that the store then reports as
     * bought and owned. Null (the default) leaves the store unpaid.
     */
    public static volatile String testPaidProductId;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> owned = new ArrayList<>();
        String paid = testPaidProductId;
        if (paid != null && ProductType.INAPP.equals(params.productType)) {
            owned.add(new Purchase("GPA.test-order", TEST_TOKEN, paid));
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), owned));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        Log.d(TAG, "no store catalogue: no details for " + params.productList.size() + " product(s)");
        main.post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK, ""), Collections.emptyList()));
    }

    /** The flow never buys: the listener hears that the item can't be had (or is owned already). */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult outcome = testPaidProductId != null
                ? result(BillingResponseCode.ITEM_ALREADY_OWNED, "already owned")
                : result(BillingResponseCode.ITEM_UNAVAILABLE, "no store here: nothing can be bought");
        main.post(() -> {
            if (listener != null) {
                listener.onPurchasesUpdated(outcome, null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult outcome = owns(params.purchaseToken);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(outcome));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult outcome = owns(params.purchaseToken);
        main.post(() -> responseListener.onConsumeResponse(outcome, params.purchaseToken));
    }

    private static BillingResult owns(String purchaseToken) {
        return testPaidProductId != null && TEST_TOKEN.equals(purchaseToken)
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "no such purchase");
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";

        private ProductType() {
        }
    }
}

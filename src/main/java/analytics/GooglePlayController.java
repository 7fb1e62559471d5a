package analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;

import app.effect.Purchase2;

import java.util.List;

import me.imgbase.imgplay.android.ApplicationLoader;
import me.imgbase.imgplay.android.R;

import w1.i_2;

public final class GooglePlayController {
    public static final Companion Companion = new Companion();
    private final Context context;
    private final a_2 billingClient;
    private PurchaseListener listener;

    public GooglePlayController(final Context context, final a_2 billingClient) {
        this.context = context;
        this.billingClient = billingClient;
    }

    private final void acknowledgePurchases(final List<? extends Purchase> list) {
        for (final Purchase purchase : list) {
            final w1.a_2 params = w1.a_2.b().b(purchase.e()).a();
            this.billingClient.a(params, billingResult -> onAcknowledgeResponse(purchase, billingResult));
        }
    }

    // Stores the order id and token of an acknowledged purchase.
    private static final void onAcknowledgeResponse(final Purchase purchase, final d_2 billingResult) {
        if (billingResult.b() != 0) {
            Log.d("GooglePlayController", "acknowledgeNonConsumablePurchasesAsync response is " + billingResult.a());
            return;
        }
        final String orderId = purchase.a();
        Purchase2 purchase2;
        if (orderId != null) {
            final String purchaseToken = purchase.e();
            purchase2 = new Purchase2(orderId, purchaseToken);
        }
        else {
            purchase2 = null;
        }
        if (purchase2 != null && purchase2.isValid()) {
            final SharedPreferences.Editor edit = androidx.preference.PreferenceManager.getDefaultSharedPreferences(ApplicationLoader.Companion.getAppContext()).edit();
            edit.putString("pref_key_purchase_pro_order_id", purchase2.getOrderId());
            edit.putString("pref_key_purchase_pro_token", purchase2.getPurchaseToken());
            edit.apply();
        }
    }

    private static final void onProductDetailsResponse(final GooglePlayController googlePlayController, final d_2 billingResult, final List<f_2> productDetailsList) {
        f_2 productDetails = null;
        String productPrice = "";
        if (billingResult.b() == 0) {
            for (final f_2 details : productDetailsList) {
                final String productId = details.b();
                final f_2.b_2 offerDetails = details.a();
                String price;
                if (offerDetails != null) {
                    price = offerDetails.a();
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
            final String errorMessage = googlePlayController.context.getString(R.string.error_occurred) + " - " + billingResult.b();
            AppUtils.INSTANCE.postOnMain(() -> showError(googlePlayController, errorMessage));
        }
        final PurchaseListener listener = googlePlayController.listener;
        if (listener != null) {
            listener.onPriceLoaded(productPrice, productDetails);
        }
    }

    private static final void showError(final GooglePlayController googlePlayController, final String errorMessage) {
        AppToast.makeText2(googlePlayController.context, errorMessage, AppToast.LENGTH_SHORT).show();
    }

    // Reports the purchased pro product, or an empty purchase when there is none.
    private static final void onPurchasesResponse(final GooglePlayController googlePlayController, final d_2 billingResult, final List<Purchase> list) {
        googlePlayController.acknowledgePurchases(list);
        for (final Purchase purchase : list) {
            final List<String> products = purchase.c();
            if ("pro_p0".equals(kotlin.collections.CollectionsKt.first(products)) && purchase.d() == 1) {
                final String orderId = purchase.a();
                Purchase2 purchase2;
                if (orderId != null) {
                    final String purchaseToken = purchase.e();
                    purchase2 = new Purchase2(orderId, purchaseToken);
                }
                else {
                    purchase2 = null;
                }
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
            listener2.onPurchaseRestored(new Purchase2("", ""));
        }
    }

    private static final void onConsumeResponse(final GooglePlayController googlePlayController, final d_2 billingResult, final String purchaseToken) {
        final boolean successful = billingResult.b() == 0;
        AppToast.makeText2(googlePlayController.context, "reset success = " + successful, AppToast.LENGTH_SHORT).show();
    }

    public final void launchBillingFlow(final Activity activity, final f_2 productDetails) {
        final List productDetailsParamsList = kotlin.collections.CollectionsKt.listOf(c_2.b_2.a().b(productDetails).a());
        final c_2 flowParams = c_2.a().b(productDetailsParamsList).a();
        this.billingClient.e(activity, flowParams);
    }

    public final void queryProductDetails() {
        final List productList = kotlin.collections.CollectionsKt.listOf(g_2.b_2.a().b("pro_p0").c("inapp").a());
        final g_2.a_2 setProductList = g_2.a().b(productList);
        this.billingClient.g(setProductList.a(), (billingResult, list) -> onProductDetailsResponse(this, billingResult, list));
    }

    public final void queryPurchases() {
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
        if (purchase2.isValid()) {
            final PurchaseListener listener = this.listener;
            if (listener != null) {
                listener.onPurchaseRestored(purchase2);
            }
            return;
        }
        this.billingClient.h(i_2.a().b("inapp").a(), (billingResult, list) -> onPurchasesResponse(this, billingResult, list));
    }

    public final void resetPurchase(final String purchaseToken) {
        final w1.d_2 params = w1.d_2.b().b(purchaseToken).a();
        this.billingClient.b(params, (billingResult, token) -> onConsumeResponse(this, billingResult, token));
    }

    public final void setPriceCallback(final PurchaseListener listener) {
        this.listener = listener;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public interface PurchaseListener {
        void onPriceLoaded(String price, f_2 productDetails);

        void onPurchaseRestored(Purchase2 purchase2);
    }
}

// Stand-in for Google Play Billing (no store here), see BillingClient.
// The stand-in has no store catalogue, so it never hands out ProductDetails.
package com.android.billingclient.api;

public final class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails offerDetails;

    private ProductDetails(String productId, OneTimePurchaseOfferDetails offerDetails) {
        this.productId = productId;
        this.offerDetails = offerDetails;
    }

    public String getProductId() {
        return productId;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return offerDetails;
    }

    public static final class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        private OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}

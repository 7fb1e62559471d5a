/*
 * Holds an order id and a purchase token as immutable strings and passes them between components
 * as a Parcelable. isValid requires both strings to pass PurchaseUtils.isNotEmpty, and the Parcel
 * constructor turns a missing string into an empty one.
 */
package app.effect;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import util.PurchaseUtils;

public final class Purchase2 implements Parcelable {

    /**
     * Both fields are final and have no setters, so an instance keeps its values for its whole
     * lifetime.
     */
    @NonNull
    private final String orderId;

    @NonNull
    private final String purchaseToken;

    public Purchase2(@NonNull String orderId, @NonNull String purchaseToken) {
        super();
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    private Purchase2(Parcel input) {
        super();
        String readOrderId = input.readString();
        // Reads must follow the order in writeToParcel, order id then token, or the two values
        // swap.
        this.orderId = readOrderId == null ? "" : readOrderId;
        String readPurchaseToken = input.readString();
        this.purchaseToken = readPurchaseToken == null ? "" : readPurchaseToken;
    }

    @NonNull
    public final String getOrderId() {
        return this.orderId;
    }

    @NonNull
    public final String getPurchaseToken() {
        return this.purchaseToken;
    }

    public final boolean isValid() {
        // Short-circuits: the token is checked only when the order id passes.
        return PurchaseUtils.isNotEmpty(this.orderId) && PurchaseUtils.isNotEmpty(this.purchaseToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int flags) {
        output.writeString(this.orderId);
        output.writeString(this.purchaseToken);
    }

    public static final Parcelable.Creator<Purchase2> CREATOR = new Parcelable.Creator<>() {
        @Override
        public Purchase2 createFromParcel(Parcel source) {
            return new Purchase2(source);
        }

        @Override
        public Purchase2[] newArray(int size) {
            return new Purchase2[size];
        }
    };

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

    }

}

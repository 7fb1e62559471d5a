/*
 * Carries a Bitmap together with a width and height across a Parcel. Construction always starts
 * with a 1x1 RGB_565 placeholder bitmap, which setBitmap replaces; the size constructors only
 * record the numbers. writeToParcel and the private Parcel constructor must keep the same field
 * order (width, bitmap, height), and CREATOR rebuilds instances through that constructor.
 */
package app.effect;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class BitmapHolder implements Parcelable {

    @NonNull
    private Bitmap bitmap;

    private int width;

    private int height;

    @NonNull
    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final void setBitmap(@NonNull Bitmap bitmap) {

        this.bitmap = bitmap;
    }

    public BitmapHolder(int size) {
        super();
        // The placeholder keeps the bitmap field non-null until setBitmap supplies the real image;
        // the given size is not applied to it.
        this.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        this.width = size;
        this.height = size;
    }

    public BitmapHolder(int width, int height) {
        super();
        this.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        this.width = width;
        this.height = height;
    }

    private BitmapHolder(Parcel input) {
        super();
        this.bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        this.width = input.readInt();
        Bitmap parceled = input.readParcelable(Bitmap.class.getClassLoader());
        // A null bitmap read from the parcel leaves the 1x1 placeholder in place, so the field
        // stays non-null after a round trip.
        this.bitmap = parceled == null ? this.bitmap : parceled;
        this.height = input.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int flags) {
        output.writeInt(this.width);
        output.writeParcelable(this.bitmap, flags);
        output.writeInt(this.height);
    }

    public static final Parcelable.Creator<BitmapHolder> CREATOR = new Parcelable.Creator<>() {
        @Override
        public BitmapHolder createFromParcel(Parcel source) {
            return new BitmapHolder(source);
        }

        @Override
        public BitmapHolder[] newArray(int size) {
            return new BitmapHolder[size];
        }
    };

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

    }

}

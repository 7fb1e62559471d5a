/*
 * Holds a video's uri, total duration and trim window, and passes them between components as a
 * Parcel. writeToParcel writes uri, duration, trimStart and trimEnd, and the private constructor
 * reads them back in that same order. setDuration resets the trim to the whole video, so any
 * setTrim call must come after it.
 */
package app.effect;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class VideoSource implements Parcelable {

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

    }

    public static final Companion Companion = new Companion(null);

    public static final Parcelable.Creator<VideoSource> CREATOR = new Creator<VideoSource>() {

        @Override
        public VideoSource createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new VideoSource(parcel, null);
        }

        @Override
        public VideoSource[] newArray(int i) {
            return new VideoSource[i];
        }

    };

    private Uri uri;
    private int duration;
    private int trimStart;
    private int trimEnd;

    public VideoSource(Parcel in, DefaultConstructorMarker marker) {
        this(in);
    }

    public VideoSource(final Uri uri) {
        Intrinsics.checkNotNullParameter(uri, "uri");

        this.uri = uri;
    }

    private VideoSource(Parcel in) {
        Uri uri = in.readParcelable(Uri.class.getClassLoader());

        // A source cannot exist without a uri, so a parcel that lacks one throws instead of
        // building a half-empty object.
        if (uri == null) {
            throw new NullPointerException("Video uri is null");
        }

        this.uri = uri;
        this.duration = in.readInt();
        this.trimStart = in.readInt();
        this.trimEnd = in.readInt();
    }

    public final int getTrimEnd() {
        return this.trimEnd;
    }

    public final int getTrimStart() {
        return this.trimStart;
    }

    public final Uri getUri() {
        return this.uri;
    }

    public final int getDuration() {
        return this.duration;
    }

    /**
     * For example, setDuration(5000) sets the trim to 0..5000 and discards any trim set earlier.
     */
    public final void setDuration(final int duration) {
        this.duration = duration;
        this.trimStart = 0;
        this.trimEnd = duration;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The values are stored exactly as given, with no check against the duration or against each
     * other.
     */
    public final void setTrim(int startFrame, int endFrame) {
        this.trimStart = startFrame;
        this.trimEnd = endFrame;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        // This order must match the private Parcel constructor's reads.
        dest.writeParcelable(this.uri, flags);
        dest.writeInt(this.duration);
        dest.writeInt(this.trimStart);
        dest.writeInt(this.trimEnd);
    }

}

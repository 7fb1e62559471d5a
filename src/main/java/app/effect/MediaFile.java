/*
 * Holds one media item: its type, MediaStore id, name, path, MIME type and duration, plus a
 * mutable selected flag and position. An item is built either from all values or from a File, and
 * it crosses component boundaries as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the eight fields in the same order for a round trip to work.
 */
package app.effect;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.io.File;

import analytics.AppUtils;

public final class MediaFile implements Parcelable {

    /** 1 a picture, 2 a video, 3 a GIF. */
    private int mediaType;

    /** The row's _ID in the MediaStore. */
    private long mediaStoreId;

    @NonNull
    private String name;

    @NonNull
    private String path;

    @NonNull
    private String mimeType;

    /** A video's length in milliseconds; 0 for a picture or a GIF. */
    private long duration;

    /**
     * Only selected and position have setters; the other fields stay fixed after construction.
     */
    private boolean selected;

    private int position;

    public MediaFile(
            int mediaType,
            long mediaStoreId,
            @NonNull String name,
            @NonNull String path,
            @NonNull String mimeType,
            long duration,
            boolean selected,
            int position) {
        super();
        this.mediaType = mediaType;
        this.mediaStoreId = mediaStoreId;
        this.name = name;
        this.path = path;
        this.mimeType = mimeType;
        this.duration = duration;
        this.selected = selected;
        this.position = position;
    }

    /**
     * Built from a path alone: MediaStore id, duration and position are 0, and the item starts
     * unselected. The MIME type comes from the file path.
     */
    public MediaFile(int mediaType, File file) {
        this(
                mediaType,
                0L,
                file.getName(),
                file.getPath(),
                AppUtils.INSTANCE.getMimeType(file.getPath()),
                0L,
                false,
                0);
    }

    private MediaFile(Parcel input) {
        super();
        this.mediaType = input.readInt();
        this.mediaStoreId = input.readLong();
        String readName = input.readString();
        // Null strings from the parcel become empty strings, so the @NonNull fields hold.
        this.name = readName == null ? "" : readName;
        String readPath = input.readString();
        this.path = readPath == null ? "" : readPath;
        String readMimeType = input.readString();
        this.mimeType = readMimeType == null ? "" : readMimeType;
        this.duration = input.readLong();
        // Booleans travel as a byte: 1 for selected and 0 otherwise, and any non-zero byte reads
        // back as true.
        this.selected = input.readByte() != 0;
        this.position = input.readInt();
    }

    public final long getDuration() {
        return this.duration;
    }

    public final long getMediaStoreId() {
        return this.mediaStoreId;
    }


    @NonNull
    public final String getMimeType() {
        return this.mimeType;
    }

    public final int getPosition() {
        return this.position;
    }

    @NonNull
    public final String getPath() {
        return this.path;
    }

    public final int getMediaType() {
        return this.mediaType;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int flags) {
        // The write order is mediaType, id, name, path, MIME type, duration, selected, position;
        // changing it needs the same change in the Parcel constructor.
        output.writeInt(this.mediaType);
        output.writeLong(this.mediaStoreId);
        output.writeString(this.name);
        output.writeString(this.path);
        output.writeString(this.mimeType);
        output.writeLong(this.duration);
        output.writeByte((byte) (this.selected ? 1 : 0));
        output.writeInt(this.position);
    }

    /**
     * Android's Parcelable mechanism looks up this static field by name to rebuild instances.
     */
    public static final Parcelable.Creator<MediaFile> CREATOR = new Parcelable.Creator<>() {
        @Override
        public MediaFile createFromParcel(Parcel source) {
            return new MediaFile(source);
        }

        @Override
        public MediaFile[] newArray(int size) {
            return new MediaFile[size];
        }
    };

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

    }

}

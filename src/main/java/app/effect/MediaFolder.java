/*
 * Describes a media folder by id, display name and path, and passes it between components as a
 * Parcelable. A folder whose id equals the reserved key "__all__" is the special entry that isAll
 * reports. The Companion exposes that key and a case-insensitive name comparator.
 */
package app.effect;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Comparator;
import java.util.Objects;

import kotlin.text.StringsKt;

public final class MediaFolder implements Parcelable {

    @NonNull
    private String id;

    @NonNull
    private String name;

    @NonNull
    private String path;

    public MediaFolder(@NonNull String id, @NonNull String name, @NonNull String path) {
        this.id = id;
        this.name = name;
        this.path = path;
    }

    private MediaFolder(Parcel input) {
        String readId = input.readString();
        // Null strings read back as empty, so the @NonNull fields hold.
        id = readId == null ? "" : readId;
        String readName = input.readString();
        name = readName == null ? "" : readName;
        String readPath = input.readString();
        path = readPath == null ? "" : readPath;
    }

    @NonNull
    public String getId() {
        return this.id;
    }

    @NonNull
    public String getName() {
        return this.name;
    }

    public boolean isAll() {
        // Objects.equals compares by value, so any folder built with the id "__all__" counts, not
        // just one shared instance.
        return Objects.equals(this.id, ALL_KEY);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel output, int flags) {
        // The write order id, name, path must match the read order in the Parcel constructor.
        output.writeString(this.id);
        output.writeString(this.name);
        output.writeString(this.path);
    }

    public static final Parcelable.Creator<MediaFolder> CREATOR = new Parcelable.Creator<>() {
        @Override
        public MediaFolder createFromParcel(Parcel source) {
            return new MediaFolder(source);
        }

        @Override
        public MediaFolder[] newArray(int size) {
            return new MediaFolder[size];
        }
    };

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

        @NonNull
        public final String getAllKey() {
            return MediaFolder.ALL_KEY;
        }

        @NonNull
        public final Comparator<MediaFolder> getNameComparator() {
            return MediaFolder.NAME_COMPARATOR;
        }

    }

    private static final String ALL_KEY = "__all__";

    // Orders folders by name, ignoring case
    private static final Comparator<MediaFolder> NAME_COMPARATOR = (a, b) -> StringsKt.compareTo(a.name, b.name, true);

}

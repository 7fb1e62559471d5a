/*
 * Holds one clip's edit settings and passes them between components as a Parcel. The settings are
 * pixel size, an inclusive frame range, milliseconds per frame, play direction, filter and its
 * intensity, a crop rectangle, rotation and a list of text overlays. Frame rate, frame counts, the
 * duration label and the rotated size are worked out from the fields each time they are asked for.
 * addText gives each overlay an id, and updateText later uses that id to find the overlay it
 * changes.
 */
package app.effect;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

import me.imgbase.imgplay.android.ApplicationLoader;

/**
 * Parcelable clip settings. writeToParcel and the private Parcel constructor must keep the same
 * field order: width, height, startFrame, endFrame, frameDuration, direction, filter, filterIntensity,
 * crop, rotation, texts.
 */
public final class Clip implements Parcelable {

    public static final class Companion {

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }

    public static final Companion Companion = new Companion(null);

    /**
     * Rebuilds a Clip through the marker overload, which delegates to the private Parcel
     * constructor.
     */
    public static final Creator<Clip> CREATOR = new Creator<Clip>() {
        @Override
        public Clip createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            return new Clip(parcel, null);
        }

        @Override
        public Clip[] newArray(int i) {
            return new Clip[i];
        }
    };
    /**
     * Final and never replaced, so getCrop hands out this same Rect and edits made through it
     * change the clip; an all-zero Rect means no crop.
     */
    private final Rect crop;
    private PlayDirection direction;
    private int endFrame;
    private FilterEffect filter;
    private int startFrame;
    private int width;
    private int height;
    /**
     * Holds TextData overlays; ids are unique only because addText assigns them.
     */
    private ArrayList texts = new ArrayList();
    private float filterIntensity;
    /**
     * Milliseconds per frame: getFps divides 1000 by it and getDurationLabel scales it by 0.001 to
     * get seconds.
     */
    private int frameDuration;
    private int rotation;

    public Clip(Parcel parcel, DefaultConstructorMarker marker) {
        this(parcel);
    }

    public Clip() {
        this.width = 0;
        this.height = 0;
        this.startFrame = 0;
        this.endFrame = 0;
        this.frameDuration = 33;
        this.direction = PlayDirection.FORWARD;
        this.filter = FilterEffect.ORIGINAL;
        this.filterIntensity = 1f;
        this.crop = new Rect();
        this.rotation = 0;
    }

    /**
     * Scans for the first overlay whose id equals the argument's id and copies the new values into
     * that existing object; with no match nothing changes and nothing is added.
     */
    public final void updateText(TextData textData) {
        TextData text;
        Intrinsics.checkNotNullParameter(textData, "newText");
        Iterator iterator = this.texts.iterator();

        do {
            if (!iterator.hasNext()) {
                text = null;
                break;
            }

            Object element = iterator.next();
            if (((TextData) element).getId() == textData.getId()) {
                text = (TextData) element;
                break;
            }
        } while (true);

        if (text != null) {
            text.updateFrom(textData);
        }

    }

    /**
     * An empty text is dropped without an id or an insert; otherwise any id the caller set is
     * overwritten.
     */
    public final void addText(TextData textData) {
        Intrinsics.checkNotNullParameter(textData, "text");
        if (textData.isEmpty()) {
            return;
        }

        // Finds the element with the largest id; only a strictly larger id replaces it, so among
        // ties the first one stays.
        Iterator iterator = this.texts.iterator();
        Object highestText;
        if (!iterator.hasNext()) {
            highestText = null;
        } else {
            highestText = iterator.next();
            if (iterator.hasNext()) {
                int highestId = ((TextData) highestText).getId();

                do {
                    Object element = iterator.next();
                    int id = ((TextData) element).getId();
                    if (highestId < id) {
                        highestText = element;
                        highestId = id;
                    }
                } while (iterator.hasNext());
            }
        }

        // A new text gets the id one above the highest id in use.
        TextData highest = (TextData) highestText;
        // With ids 0, 3 and 1 in use the new text gets 4; with an empty list maxId is -1, so it
        // gets 0.
        int maxId = (highest != null) ? highest.getId() : -1;
        textData.setId(maxId + 1);
        this.texts.add(textData);
    }

    public final Rect getCrop() {
        return this.crop;
    }

    public final int getRotation() {
        return this.rotation;
    }

    public final FilterEffect getFilter() {
        return this.filter;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public final float getFilterIntensity() {
        return this.filterIntensity;
    }

    public final float getFps() {
        // At the default 33 ms this gives about 30.3 frames per second.
        return 1000.0F / this.frameDuration;
    }

    public final int getFrameDuration() {
        return this.frameDuration;
    }

    public final String getDurationLabel() {
        // Uses the app-wide locale, so 33 ms prints as "0.03s", or with a comma where the locale
        // uses one.
        String format = String.format(ApplicationLoader.Companion.getLocale(), "%.2fs", this.frameDuration * 0.001F);
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }

    public final int getFrameCount() {
        // The range is inclusive: start 10 and end 19 give 10 frames, and an end before the start
        // gives 0 rather than a negative count.
        return Math.max(this.endFrame - this.startFrame + 1, 0);
    }

    public final int getOutputFrameCount() {
        // A boomerang direction plays the frames out and back, so 10 frames give 20.
        return this.getFrameCount() * (this.direction.isBoomerang() ? 2 : 1);
    }

    public final PlayDirection getDirection() {
        return this.direction;
    }

    public final int getEndFrame() {
        return this.endFrame;
    }

    public final int getStartFrame() {
        return this.startFrame;
    }

    public final Dimensions getSize() {
        // A quarter turn swaps the axes: 1920x1080 at rotation 90 becomes 1080x1920; every other
        // value, 180 included, keeps width by height.
        return (this.rotation != 90 && this.rotation != 270) ? new Dimensions(this.width, this.height) : new Dimensions(this.height, this.width);
    }

    public final boolean hasCrop() {
        // Any nonzero edge counts as a crop, matching the empty Rect the constructors set up.
        return this.crop.left != 0 || this.crop.top != 0 || this.crop.right != 0 || this.crop.bottom != 0;
    }

    public final void removeText(TextData textData) {
        Intrinsics.checkNotNullParameter(textData, "text");
        // Unlike updateText this matches by equals, not by id, and removes the first equal
        // element.
        this.texts.remove(textData);
    }

    /**
     * The value is stored as given; only 90 and 270 change what getSize reports.
     */
    public final void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public final void setFilter(FilterEffect filterEffect) {
        Intrinsics.checkNotNullParameter(filterEffect, "<set-?>");
        this.filter = filterEffect;
    }

    public final void setFilterIntensity(float intensity) {
        this.filterIntensity = intensity;
    }

    public final void setFrameDuration(int duration) {
        this.frameDuration = duration;
    }

    public final void setDirection(PlayDirection playDirection) {
        Intrinsics.checkNotNullParameter(playDirection, "<set-?>");
        this.direction = playDirection;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "dest");
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeInt(this.startFrame);
        parcel.writeInt(this.endFrame);
        parcel.writeInt(this.frameDuration);
        parcel.writeString(this.direction.name());
        parcel.writeString(this.filter.name());
        parcel.writeFloat(this.filterIntensity);
        parcel.writeParcelable(this.crop, flags);
        parcel.writeInt(this.rotation);
        parcel.writeTypedList(this.texts);
    }

    public final void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    public final void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    /**
     * Stores the unrotated size; getSize applies the rotation.
     */
    public final void setSize(int w, int h) {
        this.width = w;
        this.height = h;
    }

    /**
     * A null direction or filter name falls back to FORWARD or ORIGINAL, and a missing crop
     * becomes an empty Rect.
     */
    private Clip(Parcel parcel) {
        this.width = parcel.readInt();
        this.height = parcel.readInt();
        this.startFrame = parcel.readInt();
        this.endFrame = parcel.readInt();
        this.frameDuration = parcel.readInt();
        String name = parcel.readString();
        if (name == null) {
            name = PlayDirection.FORWARD.name();
        }

        this.direction = PlayDirection.valueOf(name);
        name = parcel.readString();
        if (name == null) {
            name = FilterEffect.ORIGINAL.name();
        }

        this.filter = FilterEffect.valueOf(name);
        this.filterIntensity = parcel.readFloat();
        Rect savedCrop = parcel.readParcelable(Rect.class.getClassLoader());
        this.crop = savedCrop == null ? new Rect() : savedCrop;
        this.rotation = parcel.readInt();
        // The field initializer has already created texts, so the saved overlays are read into
        // that list.
        parcel.readTypedList(this.texts, TextData.CREATOR);
    }
}

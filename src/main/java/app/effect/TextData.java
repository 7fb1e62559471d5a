/*
 * Holds one text sticker's content and style, and moves it between screens by Parcel.
 * writeToParcel and CREATOR handle the same fields in the same order. copyFrom is the one place
 * that lists every field, for both clone and updateFrom. The font travels as a string through
 * FontItem.serialize and parse, and the alignment as its ordinal.
 */
package app.effect;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.Gravity;

/**
 * One text sticker of a Clip: the text, its colour, font, text opacity, stroke (width, colour),
 * background (opacity, colour) and alignment. Clip gives each added text its id; a text not added
 * yet has the id -1.
 */
public final class TextData implements Parcelable, Cloneable {
    /**
     * Must read in exactly the order writeToParcel writes, so a change to one side needs the same
     * change to the other.
     */
    public static final Creator<TextData> CREATOR = new Creator<TextData>() {
        @Override
        public TextData createFromParcel(Parcel parcel) {
            TextData textData = new TextData();
            textData.id = parcel.readInt();
            textData.text = parcel.readString();
            textData.textColor = parcel.readInt();
            // The font was written as a string by FontItem.serialize and is rebuilt here by
            // FontItem.parse.
            textData.font = FontItem.parse(parcel.readString());
            textData.textOpacity = parcel.readFloat();
            textData.strokeWidth = parcel.readFloat();
            textData.strokeColor = parcel.readInt();
            textData.backgroundOpacity = parcel.readFloat();
            textData.backgroundColor = parcel.readInt();
            // The alignment travels as its ordinal, so reordering the Alignment constants changes
            // what an already written parcel decodes to.
            textData.alignment = Alignment.values()[parcel.readInt()];
            return textData;
        }

        @Override
        public TextData[] newArray(int size) {
            return new TextData[size];
        }
    };

    /** Text alignment; the level is the align button's image level. */
    public enum Alignment {
        CENTER(Gravity.CENTER),
        /**
         * LEFT and RIGHT use START and END, so they swap in a right-to-left layout. Both stay
         * vertically centred.
         */
        LEFT(Gravity.START | Gravity.CENTER_VERTICAL),
        RIGHT(Gravity.END | Gravity.CENTER_VERTICAL);

        private final int gravity;

        Alignment(int gravity) {
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }

        public int getLevel() {
            // The ordinal is the level: CENTER 0, LEFT 1, RIGHT 2. The constant order must
            // therefore match the align button's levels.
            return ordinal();
        }

        /** CENTER, LEFT, RIGHT, then CENTER again. */
        public Alignment next() {
            // Example: RIGHT has ordinal 2, and (2 + 1) % 3 = 0 gives CENTER.
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /**
     * -1 until a Clip assigns one; isAdded tests id >= 0.
     */
    private int id = -1;
    private String text = "";
    private int textColor = Color.WHITE;
    private FontItem font = new FontItem();
    private float textOpacity = 1f;
    /**
     * Default 0: no stroke is drawn until a width is set.
     */
    private float strokeWidth;
    private int strokeColor = Color.BLACK;
    /**
     * Default 0: no background is shown until an opacity is set.
     */
    private float backgroundOpacity;
    private int backgroundColor = Color.BLACK;
    private Alignment alignment = Alignment.CENTER;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** True once a Clip has taken the text (and given it an id). */
    public boolean isAdded() {
        return id >= 0;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public FontItem getFont() {
        return font;
    }

    public void setFont(FontItem font) {
        this.font = font;
    }

    /** 0 (invisible) to 1 (opaque). */
    public float getTextOpacity() {
        return textOpacity;
    }

    public void setTextOpacity(float textOpacity) {
        this.textOpacity = textOpacity;
    }

    /** In pixels; 0 draws no stroke. */
    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    /** 0 (no background) to 1 (opaque). */
    public float getBackgroundOpacity() {
        return backgroundOpacity;
    }

    public void setBackgroundOpacity(float backgroundOpacity) {
        this.backgroundOpacity = backgroundOpacity;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /** The background colour as drawn: its alpha is the background opacity. */
    public int getShownBackgroundColor() {
        // Example: opacity 0.5 gives Math.round(127.5) = 128 as alpha, with the stored colour's
        // red, green and blue kept and its own alpha ignored.
        return Color.argb(Math.round(backgroundOpacity * 255), Color.red(backgroundColor),
                Color.green(backgroundColor), Color.blue(backgroundColor));
    }

    public Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public boolean isEmpty() {
        // Null or whitespace-only text counts as empty.
        return text == null || text.trim().isEmpty();
    }

    /** Takes over the other text's content and style; the id stays. */
    public void updateFrom(TextData other) {
        // copyFrom overwrites the id with the other text's, so the id is saved before and restored
        // after.
        int ownId = id;
        copyFrom(other);
        id = ownId;
    }

    private void copyFrom(TextData other) {
        id = other.id;
        text = other.text;
        textColor = other.textColor;
        // The font reference is shared, not copied, so both texts then hold the same FontItem
        // object.
        font = other.font;
        textOpacity = other.textOpacity;
        strokeWidth = other.strokeWidth;
        strokeColor = other.strokeColor;
        backgroundOpacity = other.backgroundOpacity;
        backgroundColor = other.backgroundColor;
        alignment = other.alignment;
    }

    @Override
    public TextData clone() {
        // Built through copyFrom, so the copy keeps the id too and shares the font object.
        TextData copy = new TextData();
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(text);
        parcel.writeInt(textColor);
        parcel.writeString(FontItem.serialize(font));
        parcel.writeFloat(textOpacity);
        parcel.writeFloat(strokeWidth);
        parcel.writeInt(strokeColor);
        parcel.writeFloat(backgroundOpacity);
        parcel.writeInt(backgroundColor);
        // The ordinal is written so CREATOR can index Alignment.values() with it.
        parcel.writeInt(alignment.ordinal());
    }
}

package app.effect;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One text sticker of a Clip. Clip gives each added text its id.
 */
public final class TextData implements Parcelable {
    public static final Creator<TextData> CREATOR = new Creator<TextData>() {
        @Override
        public TextData createFromParcel(Parcel parcel) {
            TextData textData = new TextData();
            textData.id = parcel.readInt();
            textData.text = parcel.readString();
            return textData;
        }

        @Override
        public TextData[] newArray(int size) {
            return new TextData[size];
        }
    };

    private int id;
    private String text = "";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isEmpty() {
        return text == null || text.trim().isEmpty();
    }

    /** Takes over the other text's content; the id stays. */
    public void updateFrom(TextData other) {
        this.text = other.text;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(text);
    }
}

/*
 * Describes a text font as a family name, a locale and a bold flag, and applies it to a TextView.
 * A family beginning with "fonts/" is loaded through Calligraphy as an asset path, and any other
 * family is passed to Typeface.create as a family name. The static parse and serialize methods
 * convert to and from a "family::language::bold" string. detectDefaultLocale maps the app's locale
 * to one of five supported locales for the no-argument constructor.
 */
package app.effect;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.github.inflationx.calligraphy3.CalligraphyUtils;

import java.util.List;
import java.util.Locale;

import me.imgbase.imgplay.android.ApplicationLoader;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import util.PurchaseUtils;

public final class FontItem {

    @NonNull
    private final Locale locale;

    @NonNull
    private final String family;

    private final boolean bold;

    public FontItem() {
        // Unlike the masked constructor below, which falls back to English, the no-argument form
        // uses the detected app locale.
        this.family = "sans-serif";
        this.locale = FontItem.detectDefaultLocale();
        this.bold = false;
    }

    public FontItem(@NonNull String family, @NonNull Locale locale, boolean bold) {
        this.family = family;
        this.locale = locale;
        this.bold = bold;
    }

    // Bits of mask mark arguments that take their default values
    public FontItem(String family, Locale locale, boolean bold, int mask, DefaultConstructorMarker marker) {
        // Mask bit 1 replaces family with "sans-serif", bit 2 replaces locale with English and bit
        // 4 forces bold to false; mask 4 alone keeps family and locale and drops only bold.
        this((mask & 1) == 0 ? family : "sans-serif", (mask & 2) == 0 ? locale : Locale.ENGLISH, (mask & 4) == 0 && bold);
    }

    private boolean isAssetFont() {
        // The match counts only at index 0 and is case-sensitive, so "Fonts/x.ttf" or
        // "assets/fonts/x.ttf" is treated as a system family name.
        return StringsKt.indexOf(this.family, "fonts/", 0, false) == 0;
    }

    /**
     * The style is always NORMAL, so the bold flag is not applied by this method.
     */
    public void applyTo(@NonNull Context context, @NonNull TextView textView) {
        if (this.isAssetFont()) {
            CalligraphyUtils.applyFontToTextView(context, textView, this.family);
        } else {
            Typeface typeface = Typeface.create(this.family, Typeface.NORMAL);
            textView.setTypeface(typeface);
        }
    }

    @NonNull
    public final Locale getLocale() {
        return this.locale;
    }

    @NonNull
    public final String getFamily() {
        return this.family;
    }

    @NonNull
    public final String getSampleText() {
        String sample;
        // Compares whole Locale objects, so a locale that carries a country or variant falls
        // through to the Latin sample.
        if (Intrinsics.areEqual(this.locale, Locale.KOREAN)) {
            sample = "\uac00\ub098\ub2e4\ub77c\ub9c8";
        } else if (Intrinsics.areEqual(this.locale, Locale.JAPANESE)) {
            sample = "\u3042\u3044\u3046\u3048\u304a";
        } else if (Intrinsics.areEqual(this.locale, Locale.CHINESE)) {
            sample = "\u5b57\u4f53\u6837\u5f0f";
        } else if (Intrinsics.areEqual(this.locale, new Locale("RU"))) {
            sample = "\u0410a\u0411\u0431\u0412\u0432";
        } else {
            sample = "AaBbCc";
        }

        return sample;
    }

    public final boolean isBold() {
        return this.bold;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        } else {
            FontItem that = (FontItem) other;
            // Only the family and the locale's language count here and in hashCode; the bold flag
            // and any country are ignored, so two items that differ only in boldness are equal.
            return Intrinsics.areEqual(this.family, that.family) && Intrinsics.areEqual(this.locale.getLanguage(), that.locale.getLanguage());
        }
    }

    @Override
    public int hashCode() {
        return this.family.hashCode() * 31 + this.locale.getLanguage().hashCode();
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }
    }

        @NonNull
        public static FontItem parse(@NonNull String serialized) {
            FontItem result;
            // Example: "fonts/a.ttf::ko::true" splits into three parts and gives a bold Korean
            // item; "serif::ja" gives two parts and is non-bold via mask 4; any other count falls
            // back to the default item.
            List parts = StringsKt.split(serialized, new String[]{"::"}, false, 0);
            if (parts.size() == 3) {
                // Only the exact text "true" sets bold.
                result = new FontItem((String) parts.get(0), new Locale((String) parts.get(1)), Intrinsics.areEqual(parts.get(2), "true"));
            } else if (parts.size() == 2) {
                result = new FontItem((String) parts.get(0), new Locale((String) parts.get(1)), false, 4, null);
            } else {
                result = new FontItem();
            }

            return result;
        }

        @NonNull
        public static String serialize(@NonNull FontItem font) {
            // The arguments are laid out in the family, language, bold order that parse reads
            // back.
            return PurchaseUtils.join(font.getFamily(), "::", font.getLocale().getLanguage(), "::", font.isBold());
        }

        @NonNull
        public static Locale detectDefaultLocale() {
            Locale current = ApplicationLoader.Companion.getLocale();
            Locale detected;
            // Korean, Japanese and Russian match on language, while Chinese matches on the country
            // CN alone; the checks run in this order, and anything unmatched becomes English.
            if (PurchaseUtils.areEqual(Locale.KOREAN.getLanguage(), current.getLanguage())) {
                detected = Locale.KOREAN;
            } else if (PurchaseUtils.areEqual(Locale.JAPANESE.getLanguage(), current.getLanguage())) {
                detected = Locale.JAPANESE;
            } else if (PurchaseUtils.areEqual(Locale.CHINA.getCountry(), current.getCountry())) {
                detected = Locale.CHINESE;
            } else if (PurchaseUtils.areEqual(new Locale("RU").getLanguage(), current.getLanguage())) {
                detected = new Locale("RU");
            } else {
                detected = Locale.ENGLISH;
            }

            return detected;
        }

}

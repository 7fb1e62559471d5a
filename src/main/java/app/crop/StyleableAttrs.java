package app.crop;

import me.imgbase.imgplay.android.R;

/**
 * The attribute sets the app's custom views read (res/values/attrs.xml).
 */
public final class StyleableAttrs {
    /** views.ColorPicker: index 0 is the "small" flag. */
    public static final int[] ColorPicker = R.styleable.ColorPicker;
    /** views.OutlineTextView: index 0 stroke colour, index 1 stroke width. */
    public static final int[] outlineTextViewAttrs = R.styleable.OutlineTextView;

    private StyleableAttrs() {
    }
}

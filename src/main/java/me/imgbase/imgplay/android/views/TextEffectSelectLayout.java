/*
 * Hosts the text effect controls and reports each change to a single OnTextEffectChangeListener.
 * The controls are text opacity, stroke width and colour, and background opacity and colour. The
 * binding is inflated lazily; the constructor triggers that through setupListeners, which wires
 * each seek bar to a listener class that reads this layout's listener through listenerOf.
 * setTextData clones the given TextData and pushes its values into the controls. Because a seek
 * bar's setProgress notifies its listener when the value changes, an already set listener is told
 * of those new values.
 */
package me.imgbase.imgplay.android.views;

import app.databinding.TextEffectSelectBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import app.effect.TextData;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TextEffectSelectLayout extends FrameLayout {
    public interface OnTextEffectChangeListener {
        void onTextOpacityChanged(float opacity);
        void onBackgroundOpacityChanged(float opacity);
        void onStrokeWidthChanged(float width);
        void onStrokeColorChanged(int color);
        void onBackgroundColorChanged(int color);
    }

    private TextData textData = new TextData();

    /**
     * Field initializers run before the constructor body, so this lazy exists by the time
     * setupListeners calls getBinding.
     */
    private final Lazy bindingLazy = LazyKt.lazy(new TextEffectBindingFactory(this));

    /**
     * Each listener keeps this layout and reads changeListener at every event, so they can be
     * built before any listener is set.
     */
    private final TextOpacityListener textOpacityListener = new TextOpacityListener(this);
    private final StrokeWidthListener strokeWidthListener = new StrokeWidthListener(this);
    private final BackgroundOpacityListener backgroundOpacityListener = new BackgroundOpacityListener(this);

    /**
     * Null until setOnTextEffectChangeListener is called; every notification path checks for null
     * and then sends nothing.
     */
    private OnTextEffectChangeListener changeListener;

    public TextEffectSelectLayout(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        setupListeners();
    }

    /**
     * These static accessors let the separate listener and factory classes in this package reach
     * the binding and listener.
     */
    public static final TextEffectSelectBinding bindingOf(TextEffectSelectLayout layout) {
        return layout.getBinding();
    }

    public static final OnTextEffectChangeListener listenerOf(TextEffectSelectLayout layout) {
        return layout.changeListener;
    }

    private void setupListeners() {
        getBinding().seekBarTextOpacity.setOnSeekBarChangeListener(textOpacityListener);
        getBinding().seekBarStrokeWidth.setOnSeekBarChangeListener(strokeWidthListener);
        getBinding().colorPickerStroke.setOnSelectColorListener(color -> {
            if (changeListener != null) changeListener.onStrokeColorChanged(color);

            // A picked stroke colour gets a visible width when the width is still zero
            if (getBinding().seekBarStrokeWidth.getProgress() == 0) {
                // With a max of 100 the width becomes 30. The cast truncates, so a max of 5 gives
                // 1 and a max of 3 or less gives 0, leaving the width at zero. The new progress
                // also reaches StrokeWidthListener after the colour was reported.
                getBinding().seekBarStrokeWidth.setProgress((int) (getBinding().seekBarStrokeWidth.getMax() * 0.3F));
            }

            return Unit.INSTANCE;
        });

        getBinding().seekBarBackgroundOpacity.setOnSeekBarChangeListener(backgroundOpacityListener);
        getBinding().colorPickerBackground.setOnSelectColorListener(color -> {
            if (changeListener != null) changeListener.onBackgroundColorChanged(color);

            // A picked background colour becomes fully opaque when the opacity is still zero
            if (getBinding().seekBarBackgroundOpacity.getProgress() == 0) {
                // With a max of 100 this makes BackgroundOpacityListener report 1.0, after the
                // colour change has been reported.
                getBinding().seekBarBackgroundOpacity.setProgress(getBinding().seekBarBackgroundOpacity.getMax());
            }

            return Unit.INSTANCE;
        });
    }

    private TextEffectSelectBinding getBinding() {
        return (TextEffectSelectBinding) bindingLazy.getValue();
    }

    public void setTextData(@NotNull TextData text) {
        // A clone is kept, so the caller's object is not stored as this field.
        textData = text.clone();

        // Opacities are fractions shown as percent: 0.75 becomes progress 75, and the cast
        // truncates, so 0.759 also gives 75.
        getBinding().seekBarTextOpacity.setProgress((int) (textData.getTextOpacity() * 100F));
        // Width maps straight to progress, matching StrokeWidthListener's unscaled conversion
        // back; 12.8 is truncated to 12.
        getBinding().seekBarStrokeWidth.setProgress((int) textData.getStrokeWidth());
        getBinding().colorPickerStroke.setSelectedColor(textData.getStrokeColor());
        getBinding().seekBarBackgroundOpacity.setProgress((int) (textData.getBackgroundOpacity() * 100F));
        getBinding().colorPickerBackground.setSelectedColor(textData.getBackgroundColor());
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setOnTextEffectChangeListener(@NotNull final OnTextEffectChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}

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

/**
 * Panel of seek bars and colour pickers for a text effect; every change is forwarded to the
 * listener set through setOnTextEffectChangeListener, and dropped while none is set.
 */
public final class TextEffectSelectLayout extends FrameLayout {
    public interface OnTextEffectChangeListener {
        void onSizeChanged(float size);
        void onAlphaChanged(float alpha);
        void onOffsetChanged(float offset);
        void onPrimaryColorChanged(int color);
        void onSecondaryColorChanged(int color);
    }

    private TextData textData = new TextData();

    /**
     * Inflated on first access, and attached to this layout as its children.
     */
    private final Lazy bindingLazy = LazyKt.lazy(new TextEffectBindingFactory(this));

    private final TextEffectSizeListener sizeListener = new TextEffectSizeListener(this);
    private final TextEffectOffsetListener offsetListener = new TextEffectOffsetListener(this);
    private final TextEffectAlphaListener alphaListener = new TextEffectAlphaListener(this);

    private OnTextEffectChangeListener changeListener;

    public TextEffectSelectLayout(@NotNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        // Runs during construction, so the binding is inflated here rather than on first display.
        setupListeners();
    }

    public static final TextEffectSelectBinding bindingOf(TextEffectSelectLayout layout) {
        return layout.getBinding();
    }

    public static final OnTextEffectChangeListener listenerOf(TextEffectSelectLayout layout) {
        return layout.changeListener;
    }

    private void setupListeners() {
        // This bar drives onSizeChanged and the next drives onOffsetChanged, through the wrapped
        // listeners.
        getBinding().seekBarTextOpacity.setOnSeekBarChangeListener(sizeListener);
        getBinding().seekBarStrokeWidth.setOnSeekBarChangeListener(offsetListener);
        getBinding().colorPickerStroke.setOnSelectColorListener(color -> {
            if (changeListener != null) changeListener.onPrimaryColorChanged(color);

            // A picked stroke colour gets a visible width when the width is still zero
            if (getBinding().seekBarStrokeWidth.getProgress() == 0) {
                // With a maximum of 100 this sets 30.
                getBinding().seekBarStrokeWidth.setProgress((int) (getBinding().seekBarStrokeWidth.getMax() * 0.3F));
            }

            return Unit.INSTANCE;
        });

        getBinding().seekBarBackgroundOpacity.setOnSeekBarChangeListener(alphaListener);
        getBinding().colorPickerBackground.setOnSelectColorListener(color -> {
            if (changeListener != null) changeListener.onSecondaryColorChanged(color);

            // A picked background colour becomes fully opaque when the opacity is still zero
            if (getBinding().seekBarBackgroundOpacity.getProgress() == 0) {
                getBinding().seekBarBackgroundOpacity.setProgress(getBinding().seekBarBackgroundOpacity.getMax());
            }

            return Unit.INSTANCE;
        });
    }

    private TextEffectSelectBinding getBinding() {
        return (TextEffectSelectBinding) bindingLazy.getValue();
    }

    /**
     * SeekBar.setProgress calls onProgressChanged when the value changes, so loading data can
     * notify the listener; an opacity of 0.5 becomes progress 50.
     */
    public void setTextData(@NotNull TextData text) {
        textData = text.clone();

        getBinding().seekBarTextOpacity.setProgress((int) (textData.getTextOpacity() * 100F));
        // The stroke width goes in as raw progress, truncated toward zero.
        getBinding().seekBarStrokeWidth.setProgress((int) textData.getStrokeWidth());
        getBinding().colorPickerStroke.setSelectedColor(textData.getStrokeColor());
        getBinding().seekBarBackgroundOpacity.setProgress((int) (textData.getBackgroundOpacity() * 100F));
        getBinding().colorPickerBackground.setSelectedColor(textData.getBackgroundColor());
    }

    public void setOnTextEffectChangeListener(@NotNull final OnTextEffectChangeListener changeListener) {
        this.changeListener = changeListener;
    }
}

/*
 * Forwards the text-opacity seek bar's position, scaled to a fraction, to the owning
 * TextEffectSelectLayout's current change listener, looked up at each change.
 */
package me.imgbase.imgplay.android.views;

import android.widget.SeekBar;

import org.jetbrains.annotations.NotNull;

public final class TextOpacityListener implements SeekBar.OnSeekBarChangeListener {
    final TextEffectSelectLayout layout;

    TextOpacityListener(TextEffectSelectLayout layout) {
        this.layout = layout;
    }

    /**
     * fromUser is ignored, so setTextData's programmatic setProgress also notifies when the value
     * changes. Nothing is sent while the layout has no listener.
     */
    public void onProgressChanged(@NotNull SeekBar seekBar, int progress, boolean fromUser) {
        TextEffectSelectLayout.OnTextEffectChangeListener listener = TextEffectSelectLayout.listenerOf(layout);
        if (listener != null) {
            // Progress 75 gives an opacity of 0.75.
            listener.onTextOpacityChanged((float) progress * 0.01F);
        }

    }

    public void onStartTrackingTouch(@NotNull SeekBar seekBar) {
    }

    public void onStopTrackingTouch(@NotNull SeekBar seekBar) {
    }
}

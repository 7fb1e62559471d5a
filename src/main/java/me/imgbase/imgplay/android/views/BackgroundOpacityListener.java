/*
 * Forwards the background-opacity seek bar's position to the change listener of the owning
 * TextEffectSelectLayout as a fraction. The listener is looked up through listenerOf at each
 * change, so one set after this object exists still gets updates.
 */
package me.imgbase.imgplay.android.views;

import android.widget.SeekBar;

import org.jetbrains.annotations.NotNull;

public final class BackgroundOpacityListener implements SeekBar.OnSeekBarChangeListener {
    final TextEffectSelectLayout layout;

    BackgroundOpacityListener(TextEffectSelectLayout layout) {
        this.layout = layout;
    }

    /**
     * fromUser is ignored, so programmatic setProgress calls also notify, such as the jump to the
     * maximum made by the background colour picker. No listener means nothing is sent.
     */
    public void onProgressChanged(@NotNull SeekBar seekBar, int progress, boolean fromUser) {
        TextEffectSelectLayout.OnTextEffectChangeListener listener = TextEffectSelectLayout.listenerOf(layout);
        if (listener != null) {
            // Progress 75 gives an opacity of 0.75.
            float opacity = (float) progress * 0.01F;
            listener.onBackgroundOpacityChanged(opacity);
        }

    }

    public void onStartTrackingTouch(@NotNull SeekBar seekBar) {
    }

    public void onStopTrackingTouch(@NotNull SeekBar seekBar) {
    }
}

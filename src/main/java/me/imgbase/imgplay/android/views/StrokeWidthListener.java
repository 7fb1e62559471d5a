/*
 * Forwards the stroke-width seek bar's position to the owning TextEffectSelectLayout's current
 * change listener, looked up at each change. Nothing is sent while no listener is set.
 */
package me.imgbase.imgplay.android.views;

import android.widget.SeekBar;

import org.jetbrains.annotations.NotNull;

public final class StrokeWidthListener implements SeekBar.OnSeekBarChangeListener {
    final TextEffectSelectLayout layout;

    StrokeWidthListener(TextEffectSelectLayout layout) {
        this.layout = layout;
    }

    /**
     * fromUser is ignored, so programmatic changes notify too, including the automatic width that
     * TextEffectSelectLayout sets when a stroke colour is picked.
     */
    public void onProgressChanged(@NotNull SeekBar seekBar, int progress, boolean fromUser) {
        TextEffectSelectLayout.OnTextEffectChangeListener listener = TextEffectSelectLayout.listenerOf(layout);
        if (listener != null) {
            // The raw progress is passed on unscaled; progress 12 gives a stroke width of 12.
            listener.onStrokeWidthChanged((float) progress);
        }

    }

    public void onStartTrackingTouch(@NotNull SeekBar seekBar) {
    }

    public void onStopTrackingTouch(@NotNull SeekBar seekBar) {
    }
}

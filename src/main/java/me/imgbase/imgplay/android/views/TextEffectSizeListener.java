package me.imgbase.imgplay.android.views;

import android.widget.SeekBar;

import org.jetbrains.annotations.NotNull;

public final class TextEffectSizeListener implements SeekBar.OnSeekBarChangeListener {
    final TextEffectSelectLayout layout;

    TextEffectSizeListener(TextEffectSelectLayout layout) {
        this.layout = layout;
    }

    public void onProgressChanged(@NotNull SeekBar seekBar, int progress, boolean fromUser) {
        // The listener is read on each change; until one is set, changes are dropped.
        TextEffectSelectLayout.OnTextEffectChangeListener listener = TextEffectSelectLayout.listenerOf(layout);
        if (listener != null) {
            // Progress 150 gives a size of 1.5.
            listener.onSizeChanged((float) progress * 0.01F);
        }

    }

    public void onStartTrackingTouch(@NotNull SeekBar seekBar) {
    }

    public void onStopTrackingTouch(@NotNull SeekBar seekBar) {
    }
}

/*
 * Inflates the preview layout binding into the Preview, attaching the views to it as children, and
 * returns the binding. It is a Kotlin zero-argument function.
 */
package me.imgbase.imgplay.android.views;

import app.databinding.PreviewBinding;

import android.view.LayoutInflater;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

final class PreviewBindingFactory extends Lambda implements
        Function0 {
    final Preview preview;

    PreviewBindingFactory(Preview preview) {
        super(0);
        this.preview = preview;
    }

    @Override
    public final PreviewBinding invoke() {
        return PreviewBinding.inflate(LayoutInflater.from(preview.getContext()), preview, true);
    }
}

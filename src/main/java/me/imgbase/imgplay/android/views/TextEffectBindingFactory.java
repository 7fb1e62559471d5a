/*
 * Inflates the text effect selection layout into a TextEffectSelectLayout and returns the binding.
 * The layout wraps this in a lazy value, so inflation happens on its first getBinding call.
 */
package me.imgbase.imgplay.android.views;

import app.databinding.TextEffectSelectBinding;

import android.view.LayoutInflater;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

final class TextEffectBindingFactory extends Lambda implements
        Function0 {
    final TextEffectSelectLayout layout;

    TextEffectBindingFactory(TextEffectSelectLayout layout) {
        super(0);
        this.layout = layout;
    }

    @Override
    public final TextEffectSelectBinding invoke() {
        return TextEffectSelectBinding.inflate(LayoutInflater.from(layout.getContext()), layout, true);
    }
}

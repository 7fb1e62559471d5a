/*
 * Inflates the font picker layout binding with the FontPicker as parent, attaching the inflated
 * views to it, and returns the binding. It is a Kotlin zero-argument function.
 */
package me.imgbase.imgplay.android.views;

import app.databinding.FontPickerBinding;

import android.view.LayoutInflater;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

final class FontBindingFactory extends Lambda implements
        Function0 {
    final FontPicker picker;

    FontBindingFactory(FontPicker picker) {
        super(0);
        this.picker = picker;
    }

    @Override
    public final FontPickerBinding invoke() {
        return FontPickerBinding.inflate(LayoutInflater.from(picker.getContext()), picker, true);
    }
}

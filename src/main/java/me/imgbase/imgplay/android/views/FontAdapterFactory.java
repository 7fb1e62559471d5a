/*
 * Creates a FontPickerAdapter from the font picker's context each time invoke runs; a Kotlin
 * zero-argument function that can back a lazy value.
 */
package me.imgbase.imgplay.android.views;

import adapter.FontPickerAdapter;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

final class FontAdapterFactory extends Lambda implements
        Function0 {
    final FontPicker picker;

    FontAdapterFactory(FontPicker picker) {
        super(0);
        this.picker = picker;
    }

    @Override
    public final FontPickerAdapter invoke() {
        return new FontPickerAdapter(picker.getContext());
    }
}

/*
 * Builds a new ColorPickerAdapter from the picker's context each time invoke runs. As a Kotlin
 * zero-argument function it can back a lazy value.
 */
package me.imgbase.imgplay.android.views;

import adapter.ColorPickerAdapter;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

final class ColorPickerFactory extends Lambda implements Function0 {
    final ColorPicker picker;

    ColorPickerFactory(ColorPicker picker) {
        super(0);
        this.picker = picker;
    }

    @Override
    public final ColorPickerAdapter invoke() {
        return new ColorPickerAdapter(picker.getContext());
    }
}

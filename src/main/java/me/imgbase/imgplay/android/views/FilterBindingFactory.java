/*
 * Inflates the filter layout binding with the FilterSelector as parent and returns it; a Kotlin
 * zero-argument function.
 */
package me.imgbase.imgplay.android.views;

import app.databinding.FilterLayoutBinding;

import android.view.LayoutInflater;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

final class FilterBindingFactory extends Lambda implements
        Function0 {
    final FilterSelector selector;

    FilterBindingFactory(FilterSelector selector) {
        super(0);
        this.selector = selector;
    }

    @Override
    public final FilterLayoutBinding invoke() {
        // Passing true attaches the inflated views to the selector as its children at inflation
        // time.
        return FilterLayoutBinding.inflate(LayoutInflater.from(selector.getContext()), selector, true);
    }
}

/*
 * Builds a FilterSelectorAdapter from the FilterSelector's context, filter list and click handler,
 * read through FilterSelector's static accessors when invoke runs. It is a Kotlin zero-argument
 * function.
 */
package me.imgbase.imgplay.android.views;

import adapter.FilterSelectorAdapter;

import android.content.Context;

import java.util.ArrayList;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

final class FilterAdapterFactory extends Lambda implements
        Function0 {
    final FilterSelector selector;

    FilterAdapterFactory(FilterSelector selector) {
        super(0);
        this.selector = selector;
    }

    @Override
    public final FilterSelectorAdapter invoke() {
        Context context = selector.getContext();
        ArrayList filters = FilterSelector.filtersOf(selector);
        // This handler is a FilterItemClickListener, so taps in the adapter go through its
        // unlock-level checks before any filter is chosen.
        FilterItemClickListener clickListener =
                FilterSelector.selectionHandlerOf(selector);
        return new FilterSelectorAdapter(context, filters, clickListener);
    }
}

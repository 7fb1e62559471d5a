/*
 * Decides what a tap on the filter at a position does, from the filter's flags and the selector's
 * unlock level. At FREE, filters needing a follow or a review open the matching dialog. Available
 * filters allowed at the current level go to the selector's listener. Every other case is passed
 * to selectFilterOf.
 */
package me.imgbase.imgplay.android.views;

import adapter.FilterSelectorAdapter;

import app.effect.FilterEffect;

public final class FilterItemClickListener implements FilterSelectorAdapter.FilterClickCallback {
    final FilterSelector selector;

    FilterItemClickListener(FilterSelector selector) {
        this.selector = selector;
    }

    @Override
    public void onFilterClicked(int position) {
        // With no listener set the tap is dropped before the list is read, so no dialog opens
        // either.
        if (FilterSelector.listenerOf(selector) == null) {
            return;
        }

        // position must index the selector's filter list; an out-of-range value throws from get.
        FilterEffect filter = (FilterEffect) FilterSelector.filtersOf(selector).get(position);
        // Branches are tried in order, so at FREE a filter needing both a follow and a review
        // opens only the follow dialog.
        if (filter.requiresFollow() && FilterSelector.unlockTypeOf(selector) == FilterEffect.FilterAccessLevel.FREE) {
            FilterSelector.showFollowDialogOf(selector, filter);
        } else if (filter.requiresReview() && FilterSelector.unlockTypeOf(selector) == FilterEffect.FilterAccessLevel.FREE) {
            FilterSelector.showReviewDialogOf(selector);
        } else if (filter.isAvailable() && (FilterSelector.unlockTypeOf(selector) == FilterEffect.FilterAccessLevel.FREE || FilterSelector.unlockTypeOf(selector) == FilterEffect.FilterAccessLevel.REVIEW)) {
            FilterSelector.FilterSelectedListener listener = FilterSelector.listenerOf(selector);
            if (listener != null) {
                listener.onFilterChosen(filter);
            }
        } else if (filter.isAvailable() && FilterSelector.unlockTypeOf(selector) == FilterEffect.FilterAccessLevel.FOLLOW && !filter.requiresFollow()) {
            FilterSelector.FilterSelectedListener listener = FilterSelector.listenerOf(selector);
            if (listener != null) {
                listener.onFilterChosen(filter);
            }
        } else {
            FilterSelector.selectFilterOf(selector, filter);
        }
    }

}

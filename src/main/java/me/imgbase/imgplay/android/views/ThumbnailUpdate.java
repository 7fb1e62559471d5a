/*
 * Refreshes one filter row on the UI thread after its thumbnail is rendered. FilterSelector's
 * background task creates one of these for each filter, with that filter's list position.
 */
package me.imgbase.imgplay.android.views;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

final class ThumbnailUpdate extends Lambda implements Function1 {

	final FilterSelector selector;
	final int position;

	/**
	 * Uses the selector stored at construction, not the argument, and notifies only that position
	 * so just one row rebinds.
	 */
	public final void refreshThumbnail(FilterSelector selector) {
		FilterSelector.adapterOf(this.selector).notifyItemChanged(this.position);
	}

	public Object invoke(Object object) {
		this.refreshThumbnail((FilterSelector) object);
		return Unit.INSTANCE;
	}

	ThumbnailUpdate(FilterSelector selector, int position) {
        // An arity of 1 matches the single-argument invoke that Anko's uiThread calls.
        super(1);
        this.selector = selector;
        this.position = position;
    }
}

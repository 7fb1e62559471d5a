/*
 * Wraps an inflated binding that offers pick actions and tracks whether it is expanded. Expanding
 * or collapsing is passed to the binding as its enabled state, and click callbacks are handed to
 * the binding to wire up.
 */
package me.imgbase.imgplay.android.views;

import app.databinding.PickActionSelectorBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public final class PickActionSelector extends LinearLayout {

	private PickActionSelectorBinding binding;
	private boolean expanded;

	public PickActionSelector(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.inflateBinding(context);
	}

	private void inflateBinding(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// In the layout editor's preview the binding is not inflated and stays null.
		if (!this.isInEditMode()) {
			PickActionSelectorBinding pickActionSelectorBinding = PickActionSelectorBinding.inflate(inflater, this, true);
			this.binding = pickActionSelectorBinding;
		}
	}

	public final boolean isExpanded() {
		return this.expanded;
	}

	/**
	 * A null argument flips the current state, and a non-null one sets it outright. For example,
	 * false always collapses. The method returns the resulting state.
	 */
	public final boolean toggleExpanded(Boolean force) {
		this.expanded = force != null ? force.booleanValue() : !this.expanded;
		PickActionSelectorBinding pickActionSelectorBinding = this.binding;

		pickActionSelectorBinding.setEnabled(this.expanded);
		return this.expanded;
	}

	public final void setOnItemClickListener(OnActionSelectedListener callback) {
		PickActionSelectorBinding pickActionSelectorBinding = this.binding;

		pickActionSelectorBinding.setListener(callback);
	}

	public interface OnActionSelectedListener {
		void onActionSelected(Action action);
	}

	public enum Action {
		PHOTO_TO_GIF,
		VIDEO_TO_GIF,
		EDIT_GIF,
		CAMERA,
		LIBRARY,
		NONE
	}
}

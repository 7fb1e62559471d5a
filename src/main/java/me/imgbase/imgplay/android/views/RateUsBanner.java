/*
 * Shows a banner whose rate button, once tapped, calls AppUtils.rateApp with the banner's context.
 */
package me.imgbase.imgplay.android.views;

import analytics.AppUtils;
import app.databinding.RateUsBannerBinding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public final class RateUsBanner extends LinearLayout {

	private final kotlin.Lazy binding;

	public RateUsBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		binding = kotlin.LazyKt.lazy(new RateUsBannerBindingFactory(this));

		// Runs in the constructor, after the binding lazy is assigned, because getBinding reads
		// it.
		setupClick();
	}

   private final void setupClick() {
		getBinding().rateButton.setOnClickListener(view -> openRatePage(this, view));
	}

	private static final void openRatePage(RateUsBanner banner, View view) {
		AppUtils.INSTANCE.rateApp(banner.getContext());
	}

	private final RateUsBannerBinding getBinding() {
      return (RateUsBannerBinding) this.binding.getValue();
   }
}

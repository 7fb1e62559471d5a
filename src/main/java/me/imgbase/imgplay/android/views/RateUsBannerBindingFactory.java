/*
 * Inflates the rate-us banner layout binding with the RateUsBanner as parent, attaching the views
 * to it, and returns the binding. It is a Kotlin zero-argument function.
 */
package me.imgbase.imgplay.android.views;

import app.databinding.RateUsBannerBinding;

import android.view.LayoutInflater;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

final class RateUsBannerBindingFactory extends Lambda implements
        Function0 {
    final RateUsBanner banner;

    RateUsBannerBindingFactory(RateUsBanner banner) {
        super(0);
        this.banner = banner;
    }

    @Override
    public final RateUsBannerBinding invoke() {
        return RateUsBannerBinding.inflate(LayoutInflater.from(banner.getContext()), banner, true);
    }
}

/*
 * Gives typed access to the rate button in R.layout.layout_rate_us_banner and has no bindable
 * values. Callers inflate through the static methods and attach their own click handling to
 * rateButton, since the binding sets none.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;

public abstract class RateUsBannerBinding extends ViewDataBinding {
    @NonNull
    public final Button rateButton;

    /**
     * rateButton comes from the concrete binding's slot 1.
     */
    protected RateUsBannerBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button rateButton) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rateButton = rateButton;
    }
    @NonNull
    public static RateUsBannerBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RateUsBannerBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<RateUsBannerBinding>inflateInternal(inflater, R.layout.layout_rate_us_banner, root, attachToRoot, bindingComponent);
    }
}

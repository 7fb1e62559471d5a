/*
 * Declares the pick-action selector layout's binding with two bindable values: an enabled flag and
 * a listener for the chosen action. It exposes no views. Callers inflate
 * R.layout.layout_pick_action_selector through the static methods and set both values through the
 * abstract setters.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;
import me.imgbase.imgplay.android.views.PickActionSelector;

public abstract class PickActionSelectorBinding extends ViewDataBinding {
    @Bindable
    protected boolean mEnabled;
    @Bindable
    protected PickActionSelector.OnActionSelectedListener mListener;

    protected PickActionSelectorBinding(Object _bindingComponent, View _root, int _localFieldCount
        ) {
        super(_bindingComponent, _root, _localFieldCount);
    }
    public abstract void setEnabled(boolean enabled);
    /**
     * Listener may be null, in which case clicks on the action buttons are ignored.
     */
    public abstract void setListener(@Nullable PickActionSelector.OnActionSelectedListener Listener);
    @NonNull
    public static PickActionSelectorBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PickActionSelectorBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<PickActionSelectorBinding>inflateInternal(inflater, R.layout.layout_pick_action_selector, root, attachToRoot, bindingComponent);
    }
}

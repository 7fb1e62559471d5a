/*
 * Exposes the recycler view of a layout and inflates that layout, either into a given parent or
 * detached, with either the default binding component or one passed in.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import me.imgbase.imgplay.android.R;

public abstract class FilterLayoutBinding extends ViewDataBinding {

    public final RecyclerView recyclerView;

    protected FilterLayoutBinding(Object bindingComponent, View root, int localFieldCount
            , RecyclerView recyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static FilterLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The delegate is called with the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FilterLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // With attachToRoot false, root only supplies layout parameters and the caller adds the
        // view. With true, the inflated tree is added to root.
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_filter, root, attachToRoot, bindingComponent);
    }
}

/*
 * Exposes the grid view of a layout and inflates that layout, with either the default binding
 * component or one passed in, into a given parent or detached.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;

public abstract class FontPickerBinding extends ViewDataBinding {

    public final GridView gridView;

    /**
     * The grid view arrives already found by the subclass's view mapping.
     */
    protected FontPickerBinding(Object bindingComponent, View root, int localFieldCount
            , GridView gridView) {
        super(bindingComponent, root, localFieldCount);
        this.gridView = gridView;
    }

    @NonNull
    public static FontPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The delegate is called with the default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FontPickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        // The three-argument overload delegates here, so any change to how the layout is inflated
        // belongs in this method.
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_font_picker, root, attachToRoot, bindingComponent);
    }
}

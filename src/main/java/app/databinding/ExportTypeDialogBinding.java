/*
 * Exposes a list view and a filter string for a dialog layout, and provides two inflate helpers
 * that build the layout without a parent. Subclasses store the filter text and decide how it is
 * shown.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;

public abstract class ExportTypeDialogBinding extends ViewDataBinding {

    public final ListView listView;
    /**
     * Written by the subclass setter and read during its binding pass. It stays null until set.
     */
    protected String filterText;

    protected ExportTypeDialogBinding(Object bindingComponent, View root, int localFieldCount
            , ListView listView) {
        super(bindingComponent, root, localFieldCount);
        this.listView = listView;
    }

    public abstract void setFilterText(@Nullable String filterText);

    @NonNull
    public static ExportTypeDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflation goes ahead with the default component.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ExportTypeDialogBinding inflate(@NonNull LayoutInflater inflater, Object bindingComponent) {
        // A null parent with attachToRoot false returns a detached view tree, which the caller
        // places itself.
        return ViewDataBinding.inflateInternal(inflater, R.layout.layout_export_type_dialog, null, false, bindingComponent);
    }
}

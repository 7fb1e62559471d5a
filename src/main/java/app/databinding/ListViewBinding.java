/*
 * Binds a linear layout that holds an empty-state text view and a list view, and shows the filter
 * text in the text view. setFilterText stores the string, marks a flag and schedules a pass.
 * executeBindings then writes the text and hides the view when the filter counts as empty.
 * setVariable routes variable id 21 to that setter.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import me.imgbase.imgplay.android.R;
import util.PurchaseUtils;

public class ListViewBinding extends ExportTypeDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    private static final SparseIntArray VIEW_IDS;

    static {
        VIEW_IDS = new SparseIntArray();
        // Only the list view is found by id, in slot 2. The root and the text view take slots 0
        // and 1.
        VIEW_IDS.put(R.id.list_view, 2);
    }

    private final LinearLayout root;
    private final TextView emptyText;
    private long dirtyFlags = -1;

    public ListViewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, INCLUDES, VIEW_IDS));
    }

    private ListViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (ListView) bindings[2]
        );
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.emptyText = (TextView) bindings[1];
        this.emptyText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setFilterText(@Nullable String filterText) {
        this.filterText = filterText;
        synchronized (this) {
            // Bit 0x1 marks a filter change and invalidateAll uses 0x2, so the pass checks both
            // with mask 0x3.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The flags are copied and cleared under the lock, so a setter call during the pass
            // sets bits again and the next pass picks them up.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String filterText = this.filterText;
        // filterVisibility starts at 0, which is View.VISIBLE, so a filter that
        // PurchaseUtils.isEmpty does not report empty leaves the text shown. A filter it reports
        // empty gives GONE.
        int filterVisibility = 0;
        if ((dirtyFlags & 0x3L) != 0) {
            boolean filterEmpty = PurchaseUtils.isEmpty(filterText);
            if ((dirtyFlags & 0x3L) != 0) {
                dirtyFlags = dirtyFlags | ((filterEmpty) ? 0x8L : 0x4L);
            }
            if (filterEmpty) {
                filterVisibility = View.GONE;
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.emptyText, filterText);
            this.emptyText.setVisibility(filterVisibility);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Any other id returns false, which tells the caller the variable is not part of this layout.
    if (21 == variableId) {
      setFilterText((String) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}

/*
 * Binds a toolbar with a title view and a subtitle view. The title is written to its view, which
 * is hidden when the title counts as empty. Whether the title counts as long is passed to a
 * binding adapter for the subtitle view. The subtitle text is written on its own. Each setter sets
 * one bit and schedules a pass, which applies only the groups whose masks hold a set bit.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import analytics.BindingAdapters;
import util.PurchaseUtils;

public class ToolbarTitleBinding extends ToolbarBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final SparseIntArray VIEW_IDS = null;
    private long dirtyFlags = -1;

    public ToolbarTitleBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three slots hold the toolbar root and its two text views. There is no include or id
        // table to consult.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, INCLUDES, VIEW_IDS));
    }

    private ToolbarTitleBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (Toolbar) bindings[0], (TextView) bindings[2], (TextView) bindings[1]
        );
        toolbar.setTag(null);
        titleText.setTag(null);
        subtitleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        synchronized (this) {
            // Bit 0x2 marks a title change, applied under mask 0x6 together with the full-rebind
            // bit 0x4.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(23);
        super.requestRebind();
    }

    @Override
    public void setSubtitle(@Nullable String subtitle) {
        this.mSubtitle = subtitle;
        synchronized (this) {
            // Bit 0x1 marks a subtitle change, applied under mask 0x5.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String subtitle = this.mSubtitle;
        String title = this.mTitle;
        boolean titleLong = false;
        // titleVisibility stays 0, which is View.VISIBLE, unless PurchaseUtils.isEmpty reports the
        // title empty.
        int titleVisibility = 0;
        if ((dirtyFlags & 0x6L) != 0) {
            boolean titleEmpty = PurchaseUtils.isEmpty(title);
            titleLong = PurchaseUtils.isLong(title);
            if ((dirtyFlags & 0x6L) != 0) {
                dirtyFlags = dirtyFlags | ((titleEmpty) ? 0x10L : 0x8L);
            }
            if (titleEmpty) {
                titleVisibility = View.GONE;
            }
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, title);
            this.titleText.setVisibility(titleVisibility);
            // The subtitle view's enabled state follows the title length check, so it is refreshed
            // on title changes, not on subtitle changes.
            BindingAdapters.setEnabledState(this.subtitleText, titleLong);
        }
        // For example, setSubtitle alone sets 0x1, and 0x1 & 0x6 is zero, so the title view keeps
        // its text and visibility.
        if ((dirtyFlags & 0x5L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, subtitle);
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
            // Bit 0x4 lies in both masks, so a full rebind updates the title and the subtitle
            // together.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (23 == variableId) {
      setTitle((String) variable);
    } else if (24 == variableId) {
      setSubtitle((String) variable);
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

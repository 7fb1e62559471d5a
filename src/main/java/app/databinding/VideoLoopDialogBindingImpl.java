/*
 * Concrete binding for the video loop dialog, with the root LinearLayout in slot 0 and the
 * ListView, found by id, in slot 1. It has no variables, so each pass only clears the dirty flags
 * that invalidateAll set when the constructor ran.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;

public class VideoLoopDialogBindingImpl extends VideoLoopDialogBinding {
  private static final IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.list_view, 1);
  }
  private long mDirtyFlags = -1L;

  private final LinearLayout linearLayout;

  public VideoLoopDialogBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Two slots: the root and the list.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Overwrites the initial -1 with a single bit; either value reads as pending.
        mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  private VideoLoopDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ListView) bindings[1]
        );
    this.linearLayout = (LinearLayout) bindings[0];
    // Clears the marker tag that mapBindings used to find the root.
    this.linearLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}

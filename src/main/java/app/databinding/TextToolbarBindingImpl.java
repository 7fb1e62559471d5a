/*
 * Concrete binding for the text-with-toolbar layout. Slot 0 is the root RelativeLayout, slot 1 the
 * included toolbar binding and slot 2 the text view found by id. It binds no variables of its own.
 * It forwards its passes, pending checks and invalidations to the included toolbar.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;

public class TextToolbarBindingImpl extends TextToolbarBinding {
  /**
   * Three slots. The include named toolbar, from R.layout.toolbar, is registered under the root at
   * index 0 and lands in slot 1.
   */
  private static final IncludedLayouts sIncludes = new IncludedLayouts(3);

  private static final SparseIntArray sViewsWithIds;

  static {
      sIncludes.setIncludes(0, 
          new String[] {"toolbar"},
          new int[] {1},
          new int[] {R.layout.toolbar});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.text_view, 2);
  }

  private long mDirtyFlags = -1L;

  private final RelativeLayout rootLayout;

  public TextToolbarBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0L;
    }
    // Runs the toolbar's pending bindings in the same pass, since this binding has none of its
    // own.
    ViewDataBinding.executeBindingsOn(toolbar);
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // A change that waits only in the toolbar still counts as pending here.
    if (toolbar.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // The value only has to be non-zero to mark a pending pass; the toolbar is invalidated
        // too.
        mDirtyFlags = 2L;
    }
    this.toolbar.invalidateAll();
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

  private TextToolbarBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 1
        , (TextView) bindings[2]
        , (ToolbarBinding) bindings[1]
        );
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Links the included toolbar to this binding as its container before the first invalidateAll.
    setContainedBinding(this.toolbar);
    setRootTag(root);
    invalidateAll();
  }
}

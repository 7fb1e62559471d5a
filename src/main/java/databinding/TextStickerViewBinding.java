/*
 * Binds a layout whose only bound view is its root FrameLayout, with no variables and no observed
 * fields. The constructor takes that one view from the root, then marks the binding dirty;
 * executeBindings has nothing to set and only clears the flag, so hasPendingBindings is true until
 * the first rebind runs.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for layout_text_sticker_view, the frame of one text sticker. It binds only its root and
 * has no variables.
 */
public class TextStickerViewBinding extends ViewDataBinding {
  public final FrameLayout rootLayout;

  /**
   * Starts nonzero, so hasPendingBindings is already true before invalidateAll sets the flag to 1.
   */
  private long mDirtyFlags = -1L;

  public TextStickerViewBinding(DataBindingComponent bindingComponent, View root) {
    // Count 1: mapBindings gathers just the root, which the private constructor reads at index 0.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
  }

  private TextStickerViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.rootLayout = (FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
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
      return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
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
}

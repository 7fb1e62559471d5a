/*
 * Concrete binding for the camera tile that owns the root SquareFrameLayout and a click listener
 * that calls onFooterClicked on the current ShareEventListener. setListener and invalidateAll set
 * bits in mDirtyFlags and request a rebind. executeBindings copies and clears those bits, and
 * reinstalls the click listener only when bit 0x2 is present. The constructor calls invalidateAll,
 * so the first pass wires the listener.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import adapter.ShareItemAdapter.ShareEventListener;
import callback.BindingClickListener;
import me.imgbase.imgplay.android.views.SquareFrameLayout;

public class CameraSelectItemBindingImpl extends CameraSelectItemBinding implements BindingClickListener.ClickListener {
  /**
   * There is no id map and there are no includes, so mapBindings fills a single slot with the
   * root.
   */
  private static final SparseIntArray sViewsWithIds = null;

  private static final IncludedLayouts sIncludes = null;

  private long mDirtyFlags = -1L;

  private final SquareFrameLayout squareFrame;

  private final View.OnClickListener clickListener;

  public CameraSelectItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds));
  }

  @Override
  public void setListener(ShareEventListener Listener) {
      this.mListener = Listener;
      synchronized(this) {
        // Bit 0x1 is not tested in executeBindings. onClick reads mListener when each click
        // arrives, so a new listener takes effect without a rebind.
        mDirtyFlags |= 0x1L;
      }
      notifyPropertyChanged(2);
      super.requestRebind();
  }

  @Override
  public final void onClick(int sourceId, View view) {
    ShareEventListener listener = mListener;
    if (listener != null) {
      listener.onFooterClicked();
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    // The flags are copied and reset under the lock. A setter that runs during this pass then sets
    // fresh bits for the next pass, and its change is not lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    if ((dirtyFlags & 0x2L) != 0) {
        this.squareFrame.setOnClickListener(clickListener);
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
        // Bit 0x2 is the only bit executeBindings acts on, so each full invalidation reattaches
        // the click listener.
        mDirtyFlags = 2L;
    }
    requestRebind();
  }

  // Variables are set through the typed setters.
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  private CameraSelectItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        );
    this.squareFrame = (SquareFrameLayout) bindings[0];
    this.squareFrame.setTag(null);
    setRootTag(root);
    // The listener is built with this binding and id 1. onClick does not check sourceId, so every
    // click on the frame goes to onFooterClicked.
    this.clickListener = new BindingClickListener(this, 1);
    invalidateAll();
  }
}

/*
 * Concrete binding for the timeline trimmer that places five views by id into slots 1 to 5 and the
 * root frame into slot 0, then hands them to the base constructor. No variables are bound, so a
 * pass only resets the dirty flags. hasPendingBindings reports whether an invalidation is still
 * waiting.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;
import me.imgbase.imgplay.android.views.ClippingLinearLayout;
import me.imgbase.imgplay.android.views.ObservableHorizontalScrollView;
import me.imgbase.imgplay.android.views.RangeBar;

public class TimelineTrimmerBindingImpl extends TimelineTrimmerBinding {
  /**
   * There are no included layouts; every view other than the root is found through sViewsWithIds.
   */
  private static final IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.scroll_view_thumbnails, 1);
    sViewsWithIds.put(R.id.layout_thumbnails, 2);
    sViewsWithIds.put(R.id.range_bar, 3);
    sViewsWithIds.put(R.id.layout_seek_bar, 4);
    sViewsWithIds.put(R.id.seek_bar, 5);
  }
  private long mDirtyFlags = -1L;

  public TimelineTrimmerBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Six slots: the root plus the five ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }

  @Override
  protected void executeBindings() {
    // Clearing the flags is the whole pass, because nothing depends on variables.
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
        // Sets one bit and requests a rebind; the pass that follows clears it.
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

  private TimelineTrimmerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (FrameLayout) bindings[0]
        , (FrameLayout) bindings[4]
        , (ClippingLinearLayout) bindings[2]
        , (RangeBar) bindings[3]
        , (ObservableHorizontalScrollView) bindings[1]
        , (SeekBar) bindings[5]
        );
    // The root is passed to the base as timelineFrame, so clearing this tag clears the binding
    // marker on the root itself.
    this.timelineFrame.setTag(null);
    setRootTag(root);
    invalidateAll();
  }
}

/*
 * Builds the trimmer binding from a layout that includes the toolbar layout, and keeps the
 * toolbar's nested binding in step with its own. Every pass, pending check and invalidation here
 * is also forwarded to the toolbar binding, so callers only need to drive this outer binding.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;

public class VideoTrimBinding extends TrimmerViewBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(6);
        // The include sits in the view at slot 0 under the tag toolbar. Its binding, built from
        // R.layout.toolbar, fills slot 1.
        sIncludes.setIncludes(0, new String[] {"toolbar"}, new int[] {1}, new int[] {R.layout.toolbar});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.trimmer, 2);
        sViewsWithIds.put(R.id.layout_bound, 3);
        sViewsWithIds.put(R.id.texture_view, 4);
        sViewsWithIds.put(R.id.progress_bar_loading, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout root;

    public VideoTrimBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private VideoTrimBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 1 as the local field count, where the other bindings here pass 0. The views come
        // from slots 3, 5, 4, 1 and 2 in parameter order.
        super(bindingComponent, root, 1
                , (android.widget.FrameLayout) bindings[3]
                , (android.widget.ProgressBar) bindings[5]
                , (android.view.TextureView) bindings[4]
                , (app.databinding.ToolbarBinding) bindings[1]
                , (me.imgbase.imgplay.android.views.ExpandTimelineTrimmer) bindings[2]
        );
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
        // Registers the toolbar as a child binding, so the toolbar's rebind requests go through
        // this binding.
        setContainedBinding(this.toolbar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
        }
        // Runs the toolbar's pending bindings as part of this pass, after this binding's own flags
        // are cleared.
        executeBindingsOn(toolbar);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Reports pending work whenever the toolbar has some, even if this binding's own flags are
        // clear.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x2L;
        }
        // Invalidates the toolbar as well, so a full rebind covers both layouts.
        toolbar.invalidateAll();
        requestRebind();
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}

/*
 * Builds the start guide binding from six slots: the root layout by tag in slot 0 and five views
 * by id in slots 1 to 5. The slot numbers in sViewsWithIds must match the indexes read in the
 * constructor; otherwise the casts there fail or fields receive the wrong view.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;

public class StartGuideDialogBindingImpl extends StartGuideDialogBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.layout_tutorial, 1);
        sViewsWithIds.put(R.id.gif_view, 2);
        sViewsWithIds.put(R.id.text_view_guide_play, 3);
        sViewsWithIds.put(R.id.text_view_guide, 4);
        sViewsWithIds.put(R.id.button_start, 5);
    }

    public StartGuideDialogBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private StartGuideDialogBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The parent's argument order differs from the slot order: start button slot 5, root
        // layout 0, GIF view 2, tutorial layout 1, guide text 4 and guide play text 3.
        super(bindingComponent, root, 0
                , (android.widget.Button) bindings[5]
                , (android.widget.LinearLayout) bindings[0]
                , (pl.droidsonroids.gif.GifImageView) bindings[2]
                , (android.widget.RelativeLayout) bindings[1]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[3]
        );
        // rootLayout is slot 0, the inflated root, so clearing its tag here makes way for
        // setRootTag.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        // Nothing is bound, so a pass only marks the binding as up to date for hasPendingBindings.
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x1L;
        }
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

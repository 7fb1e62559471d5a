/*
 * Binds the crop layout by mapping its views into six slots, handing them to the parent
 * constructor and then setting the reset button's visibility from the enabled flag. Changes are
 * recorded as bits in mDirtyFlags under the instance lock: bit 0x1 comes from setEnabled and bit
 * 0x2 from invalidateAll. requestRebind schedules executeBindings, which takes and clears the bits
 * before it changes any view, so a change made while bindings run is kept for the next pass.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;

public class CropFragmentBindingImpl extends CropFragmentBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Views with ids take slots 2 to 5. resetButton takes slot 1 and is found by its binding
        // tag; the root is slot 0.
        sViewsWithIds.put(R.id.crop_image_view, 2);
        sViewsWithIds.put(R.id.layout_crop_tools, 3);
        sViewsWithIds.put(R.id.button_ratio, 4);
        sViewsWithIds.put(R.id.button_rotate, 5);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout root;

    /**
     * mapBindings walks the inflated root and fills six slots. Views with ids are found through
     * sViewsWithIds, and the root and the reset button are found by their binding tags.
     */
    public CropFragmentBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    /**
     * The slot order decides the casts: slot 4 is the ratio button, 1 the reset button, 5 the
     * rotate button, 2 the crop view, 3 the tools layout and 0 the root.
     */
    private CropFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageButton) bindings[4]
                , (android.widget.ImageButton) bindings[1]
                , (android.widget.ImageButton) bindings[5]
                , (me.imgbase.imgplay.android.views.CustomCropImageView) bindings[2]
                , (android.widget.RelativeLayout) bindings[3]
        );
        // resetButton is the only view with a bound value, so its tag is cleared along with the
        // root's.
        this.resetButton.setTag(null);
        this.root = (android.widget.RelativeLayout) bindings[0];
        this.root.setTag(null);
        // Stores this binding on the root view so that it can later be looked up from that view.
        setRootTag(root);
        // Replaces the all-ones starting flags with 0x2, so the first pass sets the reset button's
        // visibility even if setEnabled is never called. mEnabled is false at that point.
        invalidateAll();
    }
    // setters

    @Override
    public void setEnabled(boolean Enabled) {
        this.mEnabled = Enabled;
        // The flag write takes the lock because executeBindings reads and clears the flags under
        // the same lock, possibly from another thread.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // 18 is the same id that setVariable accepts for this value, so observers of that property
        // are told of the change.
        notifyPropertyChanged(18);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean enabled = mEnabled;
        // The 0x3 mask covers both a setEnabled change (0x1) and a full invalidation (0x2). For
        // example, the flags 0x2 left after construction still apply the current value.
        if ((dirtyFlags & 0x3L) != 0) {

            // Only resetButton's visibility follows the value. The other tool buttons and
            // toolsLayout keep their layout settings.
            analytics.BindingAdapters.setVisible(this.resetButton, enabled);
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
                // Assigns rather than ORs. 0x2 alone is enough because executeBindings tests 0x3,
                // which also covers any pending 0x1.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

  /**
   * Returns true only for id 18. The value is cast to Boolean and unboxed, so a null or a
   * non-Boolean value throws.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (18 == variableId) {
      setEnabled((Boolean) variable);
    } else {
      return false;
    }
    return true;
  }

  /**
   * No observable fields are tracked, so changes inside bound objects never trigger a rebind here.
   */
  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}

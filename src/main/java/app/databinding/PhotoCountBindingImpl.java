/*
 * Binds a three-slot layout in which the subtitle shows a pluralised photo count and a click on
 * the title reports a cancel to the listener. The click goes through a BindingClickListener, which
 * calls back into _internalCallbackOnClick with source id 1. invalidateAll sets flag 0x4, and
 * executeBindings uses that flag both to attach the click listener and to rebuild the count text.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import adapter.ShareItemAdapter;
import app.listener.BindingClickListener;

import me.imgbase.imgplay.android.R;

public class PhotoCountBindingImpl extends PhotoCountBinding implements BindingClickListener.ClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout root;
    // listeners
    private final android.view.View.OnClickListener clickListener;

    public PhotoCountBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    /**
     * bindings[2] becomes titleText and bindings[1] becomes subtitleText. Both of them and the
     * root lose their binding tags once they are mapped.
     */
    private PhotoCountBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[1]
        );
        this.titleText.setTag(null);
        this.subtitleText.setTag(null);
        this.root = (android.widget.LinearLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener = new BindingClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x4L;
        }
        requestRebind();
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
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // listener
        ShareItemAdapter.ShareEventListener listener = mListener;
        if (listener != null) {
            listener.onCancelClicked();
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // safeUnbox turns a null count into 0.
        int count = safeUnbox(mCount);
        String photoCountText = null;

        if ((dirtyFlags & 0x6L) != 0) {
                // read R.plurals.photos
                photoCountText = subtitleText.getResources().getQuantityString(R.plurals.photos, count, count);
        }
        // Only invalidateAll sets 0x4, so the click listener is attached once per full
        // invalidation rather than on every pass.
        if ((dirtyFlags & 0x4L) != 0) {

            this.titleText.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 0x6L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, photoCountText);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

  /**
   * No variable ids are accepted, so every setVariable call returns false and leaves the count and
   * listener unchanged.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}

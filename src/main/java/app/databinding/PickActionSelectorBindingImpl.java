package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.listener.BindingClickListener;

import me.imgbase.imgplay.android.views.PickActionSelector;

public class PickActionSelectorBindingImpl extends PickActionSelectorBinding implements BindingClickListener.ClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    private final android.widget.TextView videoToGifButton;
    @NonNull
    private final android.widget.TextView photoToGifButton;
    @NonNull
    private final android.widget.TextView editGifButton;
    @NonNull
    private final android.widget.TextView cameraButton;
    @NonNull
    private final android.widget.TextView libraryButton;
    // listeners
    private final android.view.View.OnClickListener cameraListener;
    private final android.view.View.OnClickListener libraryListener;
    private final android.view.View.OnClickListener photoToGifListener;
    private final android.view.View.OnClickListener editGifListener;
    private final android.view.View.OnClickListener videoToGifListener;

    public PickActionSelectorBindingImpl(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    /**
     * All six slots are found by binding tag, since sViewsWithIds is null. Slot 0 is the root
     * layout, and slots 1 to 5 are the video, photo, edit, camera and library buttons; each tag is
     * cleared after mapping.
     */
    private PickActionSelectorBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
        );
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.videoToGifButton = (android.widget.TextView) bindings[1];
        this.videoToGifButton.setTag(null);
        this.photoToGifButton = (android.widget.TextView) bindings[2];
        this.photoToGifButton.setTag(null);
        this.editGifButton = (android.widget.TextView) bindings[3];
        this.editGifButton.setTag(null);
        this.cameraButton = (android.widget.TextView) bindings[4];
        this.cameraButton.setTag(null);
        this.libraryButton = (android.widget.TextView) bindings[5];
        this.libraryButton.setTag(null);
        setRootTag(root);
        // listeners
        this.cameraListener = new BindingClickListener(this, 4);
        this.libraryListener = new BindingClickListener(this, 5);
        this.photoToGifListener = new BindingClickListener(this, 2);
        this.editGifListener = new BindingClickListener(this, 3);
        this.videoToGifListener = new BindingClickListener(this, 1);
        // Sets flag 0x4, so the first pass attaches all the click listeners and applies the
        // enabled flag.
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
    public void setEnabled(boolean Enabled) {
        this.mEnabled = Enabled;
        synchronized(this) {
            // Bit 0x2 falls inside the 0x6 mask in executeBindings, so the next pass reapplies the
            // enabled state to the root layout.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }
    @Override
    public void setListener(@Nullable PickActionSelector.OnActionSelectedListener Listener) {
        this.mListener = Listener;
        synchronized(this) {
            // No view reads the listener during binding, so bit 0x1 triggers no view update. The
            // callbacks pick up the new listener on the next click.
            mDirtyFlags |= 0x1L;
        }
        // 11 is the listener's property id and 10 is the enabled flag's. setVariable routes the
        // same ids back to these setters.
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // A sourceId outside 1 to 5 matches no case, and the click does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                PickActionSelector.OnActionSelectedListener listener = mListener;
                if (listener != null) {
                    listener.onActionSelected(PickActionSelector.Action.VIDEO_TO_GIF);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                PickActionSelector.OnActionSelectedListener listener = mListener;
                if (listener != null) {
                    listener.onActionSelected(PickActionSelector.Action.PHOTO_TO_GIF);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                PickActionSelector.OnActionSelectedListener listener = mListener;
                if (listener != null) {
                    listener.onActionSelected(PickActionSelector.Action.EDIT_GIF);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                PickActionSelector.OnActionSelectedListener listener = mListener;
                if (listener != null) {
                    listener.onActionSelected(PickActionSelector.Action.CAMERA);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                PickActionSelector.OnActionSelectedListener listener = mListener;
                if (listener != null) {
                    listener.onActionSelected(PickActionSelector.Action.LIBRARY);
                }
                break;
            }
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean enabled = mEnabled;
        // The 0x6 mask matches a setEnabled change or a full invalidation. With the flags at 0x1
        // alone, as after only setListener, nothing is applied.
        if ((dirtyFlags & 0x6L) != 0) {

            analytics.BindingAdapters.setEnabled(this.rootLayout, enabled);
        }
        // Listeners are attached only on a full invalidation, because the listener objects never
        // change after construction.
        if ((dirtyFlags & 0x4L) != 0) {

            this.cameraButton.setOnClickListener(this.cameraListener);
            this.editGifButton.setOnClickListener(this.editGifListener);
            this.libraryButton.setOnClickListener(this.libraryListener);
            this.photoToGifButton.setOnClickListener(this.photoToGifListener);
            this.videoToGifButton.setOnClickListener(this.videoToGifListener);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

  /**
   * Ids other than 10 and 11 return false. A null for id 10 fails when unboxed, while a null for
   * id 11 clears the listener.
   */
  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (10 == variableId) {
      setEnabled((Boolean) variable);
    } else if (11 == variableId) {
      setListener((PickActionSelector.OnActionSelectedListener) variable);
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

/*
 * Binds a layout whose root FrameLayout holds a YouTubePlayerView. The player view is found by id
 * in slot 1 and handed to the YouTubeBinding parent, while the root is found by tag in slot 0 and
 * kept in youtubeContainer. There are no bound values, so the dirty flag only records whether a
 * pass is pending, and executeBindings clears it.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;

public class YoutubePlayerBinding extends YouTubeBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.youtube_view, 1);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout youtubeContainer;

    public YoutubePlayerBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two slots are allocated: slot 0 for the root container and slot 1 for the player view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }

    private YoutubePlayerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (com.google.android.youtube.player.YouTubePlayerView) bindings[1]
        );
        this.youtubeContainer = (android.widget.FrameLayout) bindings[0];
        // Clears the root's binding tag so that setRootTag can store this binding on the root
        // instead.
        this.youtubeContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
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
                // Setting 0x1 makes hasPendingBindings true until the scheduled pass clears the
                // flag.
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

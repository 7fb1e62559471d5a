/*
 * Binds the toolbar title: its text, an end drawable that switches with the pick-up flag, and a
 * click handler that forwards to the current pick listener. Each setter stores its value, sets one
 * dirty bit and schedules a pass. executeBindings then updates only the views whose masks include
 * a set bit. Clicks arrive through a listener built once in the constructor, which calls back into
 * onClick here.
 */
package app.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.BindingClickListener;
import androidx.appcompat.content.res.AppCompatResources;
import me.imgbase.imgplay.android.PickActivity;
import me.imgbase.imgplay.android.R;

public class PickTitleBindingImpl extends PickTitleBinding implements BindingClickListener.ClickListener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = null;
    @Nullable
    private static final SparseIntArray VIEW_IDS = null;
    // Listeners
    @Nullable
    private final View.OnClickListener clickListener;
    private long dirtyFlags = -1;

    public PickTitleBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, INCLUDES, VIEW_IDS));
    }

    private PickTitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (Toolbar) bindings[0], (TextView) bindings[1]
        );
        this.toolbar.setTag(null);
        this.titleView.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener = new BindingClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void setPickUp(boolean pickUp) {
        this.pickUp = pickUp;
        synchronized (this) {
            // Bit 0x2 marks a pick-up change. Together with the full-rebind bit 0x8 it forms mask
            // 0xa, which decides whether the drawable is updated.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }

    @Override
    public void setPickListener(@Nullable PickActivity.ViewClickListener pickListener) {
        this.pickListener = pickListener;
        synchronized (this) {
            // The listener is read only at click time, so this bit needs no view update in the
            // pass.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(22);
        super.requestRebind();
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.title = title;
        synchronized (this) {
            // Bit 0x4 marks a title change. The text is rewritten under mask 0xc, which also
            // covers the full-rebind bit.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(24);
        super.requestRebind();
    }

    @Override
    public final void onClick(int sourceId, View listenerView) {
        PickActivity.ViewClickListener pickListener = this.pickListener;
        if (pickListener != null) {
            pickListener.onClick(listenerView);
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean pullUp = this.pickUp;
        String title = this.title;
        Drawable pull = null;
        if ((dirtyFlags & 0xaL) != 0) {
            if ((dirtyFlags & 0xaL) != 0) {
                dirtyFlags = dirtyFlags | ((pullUp) ? 0x20L : 0x10L);
            }
            // For example, pickUp true selects the pull-up selector drawable and false the
            // pull-down one. Both are loaded with the title view's context, so its theme applies.
            pull = (pullUp)
                    ? AppCompatResources.getDrawable(this.titleView.getContext(), R.drawable.selector_pick_title_pullup)
                    : AppCompatResources.getDrawable(this.titleView.getContext(), R.drawable.selector_pick_title_pulldown);
        }
        if ((dirtyFlags & 0xaL) != 0) {
            TextViewBindingAdapter.setDrawableEnd(this.titleView, pull);
        }
        if ((dirtyFlags & 0x8L) != 0) {
            // Bit 0x8 is set only by invalidateAll, so the click listener is attached on the first
            // pass and after each full invalidation.
            this.titleView.setOnClickListener(this.clickListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            TextViewBindingAdapter.setText(this.titleView, title);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x8 alone falls within every mask the pass checks, so one pass refreshes the
            // drawable, the listener and the text.
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Each id maps to one setter. A value of the wrong type for a known id fails with a
    // ClassCastException, and a null Boolean for id 12 fails when it is unboxed.
    if (12 == variableId) {
      setPickUp((Boolean) variable);
    } else if (22 == variableId) {
      setPickListener((PickActivity.ViewClickListener) variable);
    } else if (24 == variableId) {
      setTitle((String) variable);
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

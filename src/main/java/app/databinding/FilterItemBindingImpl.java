/*
 * Implements the filter row binding: each setter stores its value, marks a bit in dirtyFlags and
 * requests a rebind, and executeBindings later copies and clears those bits and pushes only the
 * affected values into the views. Bit 0x4 is the filter, 0x8 the selected flag and 0x10 the full
 * refresh set by invalidateAll, so the masks 0x14 and 0x18 each cover one input plus a refresh.
 * The item and position bits never reach a view; onClick reads those fields at the moment a click
 * arrives. The constructor ends with invalidateAll so the first pass fills every view and attaches
 * the click listener.
 */
package app.databinding;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import adapter.FilterSelectorAdapter.FilterClickCallback;
import analytics.BindingAdapters;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.BindingClickListener;
import app.effect.FilterEffect;
import me.imgbase.imgplay.android.R;
import androidx.appcompat.content.res.AppCompatResources;

public class FilterItemBindingImpl extends FilterItemBinding implements BindingClickListener.ClickListener {
  private static final ViewDataBinding.IncludedLayouts includedLayouts;
  private static final SparseIntArray sparseViews;

  static {
    includedLayouts = null;
    sparseViews = null;
  }

  private final LinearLayout rootLayout;
  private final ImageView lockImage;
  private final View divider;
  private final View.OnClickListener mCallback1;

  public FilterItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Five slots: the root at 0 and the four child views at 1 to 4. With no id map, every view is
    // located through its binding tag.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includedLayouts, sparseViews));
  }
  private FilterItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (TextView) bindings[4]
        );
    // Clearing the binding tags removes the markers mapBindings used to find these views.
    this.imageViewEffectImage.setTag(null);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.lockImage = (ImageView) bindings[2];
    this.lockImage.setTag(null);
    this.divider = (View) bindings[3];
    this.divider.setTag(null);
    this.textViewEffect.setTag(null);
    setRootTag(root);
      // Routes root clicks to onClick with source id 1; executeBindings attaches it on a full
      // refresh.
      mCallback1 = new BindingClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assignment replaces any pending bits, including the field's all-ones start value; 0x10
      // alone falls inside every mask, so the next pass reapplies everything.
      dirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public void setItem(FilterClickCallback Item) {
    this.mItem = Item;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    // This property id is the same one setVariable maps back to this setter; the same pairing
    // holds for the other three setters.
    notifyPropertyChanged(2);
    super.requestRebind();
  }
  @Override
  public void setFilter(FilterEffect Filter) {
    this.mFilter = Filter;
    synchronized(this) {
      dirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }
  @Override
  public void setPosition(int Position) {
    this.mPosition = Position;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }
  @Override
  public void setSelected(boolean Selected) {
    this.mSelected = Selected;
    synchronized(this) {
      dirtyFlags |= 0x8L;
    }
    notifyPropertyChanged(27);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      // Clearing under the lock means a setter that runs during this pass keeps its bit for the
      // next one.
      this.dirtyFlags = 0;
    }
    final FilterEffect filter = mFilter;
    final boolean selected = mSelected;
    String filterName = null;
    Bitmap filterThumbnail = null;
    Drawable lockImageDrawable = null;
    int textViewEffectColor = 0;
    int dividerVisibility = 0;
    int lockImageVisibility = 0;

    if ((dirtyFlags & 0x14L) != 0) {
        boolean filterInstagram = false;
        boolean filterHighlighted = false;
        // With no filter the defaults stand: no label or thumbnail, the lock icon, the normal text
        // color and an invisible divider.
        if (filter != null) {
            filterName = filter.getLabel();
            filterThumbnail = filter.getThumbnail();
            filterInstagram = filter.isInstagram();
            filterHighlighted = filter.isHighlighted();
        }


        if((dirtyFlags & 0x14L) != 0) {
          if(filterInstagram) {
                  dirtyFlags |= 0x100L;
              }
              else {
                  dirtyFlags |= 0x80L;
              }
        }
        if((dirtyFlags & 0x14L) != 0) {
          if(filterHighlighted) {
                  dirtyFlags |= 0x400L;
                  dirtyFlags |= 0x40L;
              }
              else {
                  dirtyFlags |= 0x200L;
                  dirtyFlags |= 0x20L;
              }
        }

            // Instagram filters show their own icon in the lock slot, and all others show the
            // lock.
            lockImageDrawable = AppCompatResources.getDrawable(lockImage.getContext(), filterInstagram ? R.drawable.ic_filter_instagram : R.drawable.ic_lock);
        // Example: a highlighted filter gets the accent text color and a visible divider;
        // otherwise it gets textNormal and an invisible divider, which still keeps its space in
        // the row.
        textViewEffectColor = ViewDataBinding.getColorFromResource(textViewEffect, filterHighlighted ? R.color.accent : R.color.textNormal);
            dividerVisibility = filterHighlighted ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE);
    }

    if ((dirtyFlags & 0x18L) != 0) {
        if((dirtyFlags & 0x18L) != 0) {
          if(selected) {
                  dirtyFlags |= 0x1000L;
              }
              else {
                  dirtyFlags |= 0x800L;
              }
        }
            // The lock image is shown only while the row is selected; INVISIBLE keeps its space,
            // so a selection change does not shift the layout.
            lockImageVisibility = selected ? (android.view.View.VISIBLE) : (android.view.View.INVISIBLE);

    }

    if ((dirtyFlags & 0x14L) != 0) {
        BindingAdapters.setBitmap(this.imageViewEffectImage, filterThumbnail);
        ImageViewBindingAdapter.setImageDrawable(this.lockImage, lockImageDrawable);
        this.divider.setVisibility(dividerVisibility);
        TextViewBindingAdapter.setText(this.textViewEffect, filterName);
        this.textViewEffect.setTextColor(textViewEffectColor);
    }
    if ((dirtyFlags & 0x10L) != 0) {
        // The listener is set only on a full refresh, not on each item change, because onClick
        // reads the current item and position itself.
        this.rootLayout.setOnClickListener(mCallback1);
    }
    if ((dirtyFlags & 0x18L) != 0) {
        this.lockImage.setVisibility(lockImageVisibility);
    }
  }

  @Override
  public final void onClick(int sourceId, View view) {
    // copy the variables so the callback sees a consistent pair
    FilterClickCallback item = mItem;
    int position = mPosition;

    // Without a callback the click is ignored.
    if (item != null) {
        item.onFilterClicked(position);
    }
  }
  // dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // A null value for position or selected fails when it is unboxed, and a wrong type fails on
    // the cast; unknown ids return false.
    if (2 == variableId) {
      setItem((FilterClickCallback) variable);
    } else if (3 == variableId) {
      setFilter((FilterEffect) variable);
    } else if (14 == variableId) {
      setPosition((Integer) variable);
    } else if (27 == variableId) {
      setSelected((Boolean) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observable fields are registered, so field changes never trigger a rebind.
    return false;
  }
}

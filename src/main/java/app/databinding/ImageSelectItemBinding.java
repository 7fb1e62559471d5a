/*
 * Concrete binding for one media tile in the image-select list. It extends ItemBinding, whose
 * thumbnail, selectedBadge and positionText views and mItem, mPosition and mListener variables it
 * fills. The setters store a value, set a dirty bit and request a rebind. executeBindings derives
 * the thumbnail path, the position label and its visibility, and the media-type marks from the
 * item, and pushes them to the views in one block. A click on the tile reports the stored position
 * to the listener.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import adapter.ShareItemAdapter.ShareEventListener;
import analytics.BindingAdapters;
import app.effect.MediaFile;
import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.BindingClickListener;
import me.imgbase.imgplay.android.views.SquareFrameLayout;

public class ImageSelectItemBinding extends ItemBinding implements BindingClickListener.ClickListener {
  private static final IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds = null;

  /**
   * Bit 0x1 marks an item change, 0x2 a listener change, 0x4 a position change and 0x8 a full
   * refresh. Bits from 0x10 upward are set only on the local copy in executeBindings.
   */
  private long mDirtyFlags = -1L;

  private final SquareFrameLayout squareFrame;

  private final ImageView gifMark;

  private final View.OnClickListener clickListener;

  public ImageSelectItemBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  @Override
  public void setListener(ShareEventListener Listener) {
    this.mListener = Listener;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public void setItem(MediaFile Item) {
    this.mItem = Item;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(5);
    super.requestRebind();
  }

  @Override
  public void setPosition(Integer Position) {
    // As with setListener, executeBindings does not test the bit set here; onClick reads mPosition
    // and mListener when each click arrives.
    this.mPosition = Position;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(14);
    super.requestRebind();
  }

  @Override
  public final void onClick(int sourceId, View view) {
    ShareEventListener listener = mListener;
    // The position may be null if setPosition was never called, and it is passed on unchanged.
    Integer position = mPosition;
    if (listener != null) {
      listener.onItemClicked(position);
    }
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    final MediaFile item = mItem;
    // Mask 0x9 joins the item bit 0x1 and the refresh bit 0x8. A change to the listener or the
    // position alone skips every view update.
    long itemDirtyFlags = dirtyFlags & 0x9L;
    String itemPath = null;
    int gifMarkVisibility = View.VISIBLE;
    String itemPositionString;
    int selectedBadgeVisibility;
    int positionVisible;

    if (itemDirtyFlags != 0L) {
        boolean itemSelected;
        int itemPosition;
        int itemId;
        if(item != null) {
            itemSelected = item.isSelected();
            itemPosition = item.getPosition();
            itemPath = item.getPath();
            itemId = item.getMediaType();
        }
        else {
            // A null item binds as unselected, with position 0, media type 0 and no path.
            itemPath = null;
            itemSelected = false;
            itemPosition = 0;
            itemId = 0;
        }
        if(itemDirtyFlags != 0L) {
            dirtyFlags |= itemSelected ? 0x20L : 0x10L;
        }
        // A selected tile shows its position text. INVISIBLE rather than GONE keeps the text's
        // layout space when the tile is unselected.
        positionVisible = itemSelected ? View.VISIBLE : View.INVISIBLE;
        // The position is rendered as plain decimal; for example, 3 becomes "3".
        itemPositionString = String.valueOf(itemPosition);
        // Item id 2 shows the badge. Item id 3 shows the GIF mark. For example, id 3 and
        // unselected gives an image VISIBLE, badge INVISIBLE, position text INVISIBLE.
        boolean itemVideo = itemId == 2;
        boolean itemGif = itemId == 3;
        if((dirtyFlags & 0x9L) != 0L) {
            dirtyFlags |= itemVideo ? 0x80L : 0x40L;
        }
        if((dirtyFlags & 0x9L) != 0L) {
            dirtyFlags |= itemGif ? 0x200L : 0x100L;
        }
        selectedBadgeVisibility = itemVideo ? View.VISIBLE : View.INVISIBLE;
        if (!itemGif) {
            gifMarkVisibility = View.INVISIBLE;
        }
    }
    else {
        // These defaults are never applied, because the update block below uses the same 0x9 mask
        // that guards the branch above.
        itemPositionString = null;
        selectedBadgeVisibility = View.VISIBLE;
        positionVisible = View.VISIBLE;
    }
    if ((dirtyFlags & 0x9L) != 0L) {
        // The app's binding adapters receive the path and the whole item, and both may be null.
        BindingAdapters.loadImage(this.thumbnail, itemPath);
        this.gifMark.setVisibility(gifMarkVisibility);
        this.selectedBadge.setVisibility(selectedBadgeVisibility);
        BindingAdapters.bindMediaInfo(this.selectedBadge, item);
        TextViewBindingAdapter.setText(this.positionText, itemPositionString);
        this.positionText.setVisibility(positionVisible);
    }
    // 0x8 is only set by invalidateAll
    if ((dirtyFlags & 0x8L) != 0L) {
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
        // Sets only bit 0x8, which the 0x9 mask also covers. The next pass therefore rebinds the
        // item views and reinstalls the click listener.
        mDirtyFlags = 8L;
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

  private ImageSelectItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // ItemBinding's constructor receives slots 1, 2 and 4. This class keeps the root frame at slot
    // 0 and the GIF mark at slot 3.
    super(bindingComponent, root, 0
        , (ImageView) bindings[1]
        , (TextView) bindings[2]
        , (TextView) bindings[4]
        );
    this.thumbnail.setTag(null);
    this.squareFrame = (SquareFrameLayout) bindings[0];
    this.squareFrame.setTag(null);
    this.gifMark = (ImageView) bindings[3];
    this.gifMark.setTag(null);
    this.selectedBadge.setTag(null);
    this.positionText.setTag(null);
    setRootTag(root);
    // The listener is built with this binding and id 1. onClick ignores sourceId, so every click
    // reports the item position.
    this.clickListener = new BindingClickListener(this, 1);
    invalidateAll();
  }
}

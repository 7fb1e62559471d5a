/*
 * Concrete binding for the image-selection screen that maps thirteen view slots, including the
 * toolbar_pick include, and keeps folderTitleText in step with two variables. setModel and
 * setExpanded store their value, set a dirty bit and request a rebind. executeBindings copies and
 * clears the bits, derives the title text and the end drawable, and applies only the parts whose
 * bits are set. It then runs the included toolbar binding's pending work. Bit 0x8, set by
 * invalidateAll, forces both parts to refresh.
 */
package app.databinding;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.effect.MediaFolder;
import androidx.databinding.adapters.TextViewBindingAdapter;
import me.imgbase.imgplay.android.R;
import me.imgbase.imgplay.android.views.PickActionSelector;
import androidx.appcompat.content.res.AppCompatResources;

public class ImageSelectBindingImpl extends ImageSelectBinding {
  /**
   * 13 slots: the root at 0, folderTitleText at 1 (found by tag), the included toolbar at 2, and
   * ids at 3–12.
   */
  private static final IncludedLayouts sIncludes = new IncludedLayouts(13);

  private static final SparseIntArray sViewsWithIds;

  static {
      sIncludes.setIncludes(0, 
          new String[] {"toolbar_pick"},
          new int[] {2},
          new int[] {R.layout.toolbar_pick});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.text_view_error, 3);
    sViewsWithIds.put(R.id.recycler_view_image_select, 4);
    sViewsWithIds.put(R.id.progress_bar_image_select, 5);
    sViewsWithIds.put(R.id.layout_empty_state, 6);
    sViewsWithIds.put(R.id.text_view_empty_title, 7);
    sViewsWithIds.put(R.id.text_view_empty_description, 8);
    sViewsWithIds.put(R.id.layout_permission_state, 9);
    sViewsWithIds.put(R.id.text_view_total_count, 10);
    sViewsWithIds.put(R.id.dimmed_layer, 11);
    sViewsWithIds.put(R.id.pick_action_selector, 12);
  }

  /**
   * Bit 0x2 marks a model change, 0x4 an expanded change and 0x8 a full refresh. Higher bits are
   * added only to the local copy inside executeBindings.
   */
  private long mDirtyFlags = -1L;

  private final RelativeLayout rootLayout;

  public ImageSelectBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  @Override
  public void setModel(MediaFolder Model) {
    this.mModel = Model;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }
  @Override
  public void setExpanded(boolean Expanded) {
    this.mExpanded = Expanded;
    synchronized(this) {
      mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(13);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    final MediaFolder model = mModel;
    final boolean expanded = mExpanded;
    // Mask 0xa joins the model bit 0x2 with the refresh bit 0x8, so the null check runs only when
    // the title may change.
    long modelDirtyFlags = dirtyFlags & 0xaL;
    boolean modelNull = false;

    if (modelDirtyFlags != 0L) {
        if (model == null) {
            modelNull = true;
        }
        if(modelDirtyFlags != 0L) {
            if(modelNull) {
                    // Bit 0x80 marks the null branch and 0x40 the non-null one. Bit 0x40 later
                    // decides whether getName is called.
                    dirtyFlags |= 0x80L;
            }
            else {
                    dirtyFlags |= 0x40L;
            }
        }
    }
    // Mask 0xc joins the expanded bit 0x4 with the refresh bit 0x8. For example, setExpanded(true)
    // alone leaves dirtyFlags at 0x4: the model block is skipped, the arrow becomes
    // ic_expand_less_18dp, and the title text is left as it was.
    long expandedDirtyFlags = dirtyFlags & 0xcL;
    String folderTitle = null;
    Drawable expandArrow;
    if (expandedDirtyFlags != 0L) {
        if(expandedDirtyFlags != 0L) {
            dirtyFlags |= expanded ? 0x20L : 0x10L;
        }
        Context context;
        int drawableId;
        if(expanded) {
            context = folderTitleText.getContext();
            drawableId = R.drawable.ic_expand_less_18dp;
        }
        else {
            context = folderTitleText.getContext();
            drawableId = R.drawable.ic_expand_more_18dp;
        }
        // AppCompatResources resolves the drawable against folderTitleText's context and supports
        // vector drawables on older platform versions.
        expandArrow = AppCompatResources.getDrawable(context, drawableId);
    }
    else {
        expandArrow = null;
    }
    // getName runs only when bit 0x40 was set in this pass and the model is non-null; otherwise
    // modelName stays null.
    String modelName = (dirtyFlags & 0x40L) != 0L && model != null ? model.getName() : null;
    long textDirtyFlags = 0xaL & dirtyFlags;
    if (textDirtyFlags != 0L) {
        // Without a folder the title falls back to the gallery label
        folderTitle = modelNull ? folderTitleText.getResources().getString(R.string.gallery) : modelName;
    }
    // The drawable and the text are applied under separate masks. A change to expanded alone (0x4)
    // never rewrites the title, and a change to the model alone (0x2) never replaces the arrow.
    if ((dirtyFlags & 0xcL) != 0L) {
        TextViewBindingAdapter.setDrawableEnd(this.folderTitleText, expandArrow);
    }
    if (textDirtyFlags != 0L) {
        TextViewBindingAdapter.setText(this.folderTitleText, folderTitle);
    }
    // Runs the included toolbar's pending bindings in every pass, whether or not this binding had
    // dirty bits.
    ViewDataBinding.executeBindingsOn(toolbarPick);
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the included toolbar also counts, so a change that waits only there is still
    // reported.
    if (toolbarPick.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets only bit 0x8, which both the 0xa and 0xc masks contain, so the next pass recomputes
        // the title and the arrow. The included toolbar is invalidated as well.
        mDirtyFlags = 8L;
    }
    this.toolbarPick.invalidateAll();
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

  private ImageSelectBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // folderTitleText (slot 1) is missing from the id map because it carries a binding tag.
    super(bindingComponent, root, 1
        , (View) bindings[11]
        , (LinearLayout) bindings[6]
        , (LinearLayout) bindings[9]
        , (PickActionSelector) bindings[12]
        , (FrameLayout) bindings[5]
        , (RecyclerView) bindings[4]
        , (TextView) bindings[1]
        , (TextView) bindings[8]
        , (TextView) bindings[7]
        , (TextView) bindings[3]
        , (TextView) bindings[10]
        , (PickTitleBinding) bindings[2]
        );
    // The root takes slot 0. Clearing its tag and folderTitleText's tag removes the binding
    // markers that mapBindings used to find them.
    this.rootLayout = (RelativeLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.folderTitleText.setTag(null);
    // Links the included toolbar binding to this one as its container before the first
    // invalidateAll.
    setContainedBinding(this.toolbarPick);
    setRootTag(root);
    invalidateAll();
  }
}

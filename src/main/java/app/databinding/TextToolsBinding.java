/*
 * Binds the text edit tool bar. Bit 0x1 is set by setToolsVisible and 0x2 by invalidateAll, and
 * executeBindings turns the current flag into one visibility that it applies to the add and done
 * buttons. The other tool buttons are only handed to the superclass as references, and no variable
 * affects them here.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;
import me.imgbase.imgplay.android.views.SelectableImageButton;

public class TextToolsBinding extends ToolsButtonsBinding {
  private static final ViewDataBinding.IncludedLayouts includedLayouts;

  private static final SparseIntArray sparseViews;

  static {
    includedLayouts = null;
    // Slots 3 to 8 are found by id, while the root in slot 0 and the done and add buttons in slots
    // 1 and 2 use binding tags.
    sparseViews = new SparseIntArray();
    sparseViews.put(R.id.layout_text_edit_tools, 3);
    sparseViews.put(R.id.button_keyboard, 4);
    sparseViews.put(R.id.button_color, 5);
    sparseViews.put(R.id.button_font, 6);
    sparseViews.put(R.id.button_effect, 7);
    sparseViews.put(R.id.button_align, 8);
  }

  private final LinearLayout rootLayout;

  public TextToolsBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 9, includedLayouts, sparseViews));
  }
  private TextToolsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass parameter order: align from slot 8 first, then add from slot
    // 2, and so on.
    super(bindingComponent, root, 0
        , (SelectableImageButton) bindings[8]
        , (ImageButton) bindings[2]
        , (SelectableImageButton) bindings[5]
        , (SelectableImageButton) bindings[7]
        , (SelectableImageButton) bindings[6]
        , (SelectableImageButton) bindings[4]
        , (SelectableImageButton) bindings[1]
        , (LinearLayout) bindings[3]
        );
    // These three views carried binding tags, which are cleared once they are mapped.
    this.addButton.setTag(null);
    this.doneButton.setTag(null);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void setToolsVisible(boolean toolsVisible) {
    this.mToolsVisible = toolsVisible;
    synchronized(this) {
      dirtyFlags |= 0x1L;
    }
    // Property id 9 is the same one that setVariable maps to this setter.
    notifyPropertyChanged(9);
    super.requestRebind();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x2 falls inside the 0x3 mask used in executeBindings, so a refresh reapplies visibility.
      dirtyFlags = 0x2L;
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
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Copy and clear under the lock so that a concurrent setToolsVisible keeps its bit for the
      // next pass.
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    final boolean toolsVisible = mToolsVisible;
    int toolsVisibility = 0;

    if ((dirtyFlags & 0x3L) != 0) {
        if((dirtyFlags & 0x3L) != 0) {
          if(toolsVisible) {
                  dirtyFlags |= 0x8L;
              }
              else {
                  dirtyFlags |= 0x4L;
              }
        }

            // Example: toolsVisible false gives GONE, which removes both buttons from the layout;
            // true gives VISIBLE.
            toolsVisibility = toolsVisible ? (android.view.View.VISIBLE) : (android.view.View.GONE);
    }

    if ((dirtyFlags & 0x3L) != 0) {
        // The add and done buttons always share one visibility.
        this.addButton.setVisibility(toolsVisibility);
        this.doneButton.setVisibility(toolsVisibility);
    }
  }
  // dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (9 == variableId) {
      // A null Boolean fails on unboxing, and any other id returns false.
      setToolsVisible((Boolean) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // There are no observed fields, so field changes never cause a rebind.
    return false;
  }
}

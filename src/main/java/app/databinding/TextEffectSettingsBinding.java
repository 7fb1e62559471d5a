/*
 * Builds the text effect settings panel binding. mapBindings finds the root in slot 0 and the five
 * controls in slots 1 to 5 by view id, and the constructor hands those controls to the superclass
 * fields.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;
import me.imgbase.imgplay.android.views.ColorPicker;

/**
 * Variable-free binding for the text effect settings panel. executeBindings only clears the flags.
 */
public class TextEffectSettingsBinding extends TextEffectSelectBinding {
  private static final ViewDataBinding.IncludedLayouts includedLayouts;

  private static final SparseIntArray sparseViews;

  static {
    includedLayouts = null;
    // Slot numbers differ from the superclass parameter order, and the constructor reorders them;
    // for example, slot 5 becomes colorPickerBackground.
    sparseViews = new SparseIntArray();
    sparseViews.put(R.id.seek_bar_text_opacity, 1);
    sparseViews.put(R.id.seek_bar_stroke_width, 2);
    sparseViews.put(R.id.color_picker_stroke, 3);
    sparseViews.put(R.id.seek_bar_background_opacity, 4);
    sparseViews.put(R.id.color_picker_background, 5);
  }

  private final LinearLayout rootLayout;

  public TextEffectSettingsBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, includedLayouts, sparseViews));
  }
  private TextEffectSettingsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ColorPicker) bindings[5]
        , (ColorPicker) bindings[3]
        , (SeekBar) bindings[4]
        , (SeekBar) bindings[2]
        , (SeekBar) bindings[1]
        );
    this.rootLayout = (LinearLayout) bindings[0];
    // The root is the only view found by binding tag, so it is the only one whose tag is cleared.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x1 is the only bit used. It keeps hasPendingBindings true until the first executeBindings.
      dirtyFlags = 0x1L;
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
    synchronized(this) {
      this.dirtyFlags = 0;
    }
  }
  // dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Every variable id is rejected, so setting any variable has no effect and reports that it was
    // not handled.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // No observed fields exist, so this never triggers a rebind.
    return false;
  }
}

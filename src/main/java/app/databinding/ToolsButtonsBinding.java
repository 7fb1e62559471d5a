/*
 * Declares public references to the text tool buttons and their container, plus the visibility
 * flag that a generated subclass turns into view state.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.views.SelectableImageButton;

public abstract class ToolsButtonsBinding extends ViewDataBinding {
  /**
   * Holds the last value passed to setToolsVisible; the subclass reads it when it next applies
   * bindings.
   */
  protected boolean mToolsVisible;
  public final SelectableImageButton alignButton;
  public final ImageButton addButton;
  public final SelectableImageButton colorButton;
  public final SelectableImageButton effectButton;
  public final SelectableImageButton fontButton;
  public final SelectableImageButton keyboardButton;
  public final SelectableImageButton doneButton;
  public final LinearLayout toolsLayout;

  protected ToolsButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SelectableImageButton alignButton, ImageButton addButton,
      SelectableImageButton colorButton, SelectableImageButton effectButton,
      SelectableImageButton fontButton, SelectableImageButton keyboardButton,
      SelectableImageButton doneButton, LinearLayout toolsLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alignButton = alignButton;
    this.addButton = addButton;
    this.colorButton = colorButton;
    this.effectButton = effectButton;
    this.fontButton = fontButton;
    this.keyboardButton = keyboardButton;
    this.doneButton = doneButton;
    this.toolsLayout = toolsLayout;
  }
  /**
   * In TextToolsBinding this stores the flag, marks it dirty and schedules a rebind, so the
   * buttons change on the next pass rather than during the call.
   */
  public abstract void setToolsVisible(boolean toolsVisible);
}

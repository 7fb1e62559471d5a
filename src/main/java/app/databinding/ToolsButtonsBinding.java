package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.views.SelectableImageButton;

/**
 * Abstract base for the text tools bar. It holds the button views and the toolsVisible variable.
 * Subclasses supply setToolsVisible and the logic that applies it.
 */
public abstract class ToolsButtonsBinding extends ViewDataBinding {
  protected boolean mToolsVisible;
  public final SelectableImageButton buttonAlign;
  public final ImageButton imageButton;
  public final SelectableImageButton buttonColor;
  public final SelectableImageButton buttonEffect;
  public final SelectableImageButton buttonFont;
  public final SelectableImageButton buttonKeyboard;
  public final SelectableImageButton keyboardToggleButton;
  public final LinearLayout toolsLayout;

  /**
   * The views arrive already cast from the subclass's bindings array. Each field is final and is
   * set only here.
   */
  protected ToolsButtonsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      SelectableImageButton buttonAlign, ImageButton imageButton,
      SelectableImageButton buttonColor, SelectableImageButton buttonEffect,
      SelectableImageButton buttonFont, SelectableImageButton buttonKeyboard,
      SelectableImageButton keyboardToggleButton, LinearLayout toolsLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonAlign = buttonAlign;
    this.imageButton = imageButton;
    this.buttonColor = buttonColor;
    this.buttonEffect = buttonEffect;
    this.buttonFont = buttonFont;
    this.buttonKeyboard = buttonKeyboard;
    this.keyboardToggleButton = keyboardToggleButton;
    this.toolsLayout = toolsLayout;
  }
  public abstract void setToolsVisible(boolean toolsVisible);
}

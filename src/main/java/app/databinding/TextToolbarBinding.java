/*
 * Abstract binding for a layout with one TextView and an included toolbar, held as its own
 * ToolbarBinding; the constructor only stores both.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TextToolbarBinding extends ViewDataBinding {
  public final TextView textView;

  public final ToolbarBinding toolbar;

  protected TextToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView textView, ToolbarBinding toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.textView = textView;
    this.toolbar = toolbar;
  }
}

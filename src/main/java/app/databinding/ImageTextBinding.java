/*
 * Exposes a layout's selection image and its text label as public fields for a generated subclass
 * to fill, and declares no bound variables.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ImageTextBinding extends ViewDataBinding {
  public final ImageView imageViewImageSelect;
  public final TextView textViewSelect;

  protected ImageTextBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageViewImageSelect, TextView textViewSelect) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageViewImageSelect = imageViewImageSelect;
    this.textViewSelect = textViewSelect;
  }
}

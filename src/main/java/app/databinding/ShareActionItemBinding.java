/*
 * Abstract binding for a share-action row in item_share_action, with an icon ImageView, a title
 * TextView and no bound variables. The static inflate overloads create the concrete binding
 * through the data-binding runtime.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;

public abstract class ShareActionItemBinding extends ViewDataBinding {
  public final ImageView imageView;

  public final TextView titleText;

  /**
   * Only stores the two views; the subclass passes them from slots 1 and 2.
   */
  protected ShareActionItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.titleText = titleText;
  }

  /**
   * Shorthand for the four-argument form with the default binding component.
   */
  public static ShareActionItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ShareActionItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates item_share_action and returns the binding cast to this type; root
    // and attachToRoot behave as in LayoutInflater.inflate.
    return ViewDataBinding.<ShareActionItemBinding>inflateInternal(inflater, R.layout.item_share_action, root, attachToRoot, component);
  }
}

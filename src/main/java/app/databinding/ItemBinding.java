/*
 * Declares the typed view fields and variable setters of the pick-grid cell binding, with static
 * inflate helpers that build the binding for item_image_select. How the item, position and
 * listener reach the views is left to the subclass that implements the three setters.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import adapter.ShareItemAdapter.ShareEventListener;
import app.effect.MediaFile;
import me.imgbase.imgplay.android.R;

/**
 * Binding for item_image_select, one cell of the pick grid: the thumbnail, the media badge and the
 * pick order, with the item, its position and the click listener as variables.
 */
public abstract class ItemBinding extends ViewDataBinding {
  public final ImageView thumbnail;

  public final TextView selectedBadge;

  public final TextView positionText;

  protected ShareEventListener mListener;

  protected MediaFile mItem;

  protected Integer mPosition;

  /**
   * The three views come from the subclass's mapped bindings. _localFieldCount tells the base how
   * many observables it tracks.
   */
  protected ItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView thumbnail, TextView selectedBadge, TextView positionText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.thumbnail = thumbnail;
    this.selectedBadge = selectedBadge;
    this.positionText = positionText;
  }

  public static ItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ItemBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // inflateInternal casts the inflated layout's binding to ItemBinding.
    return ViewDataBinding.<ItemBinding>inflateInternal(inflater, R.layout.item_image_select, root, attachToRoot, component);
  }

  public abstract void setListener(ShareEventListener listener);

  public abstract void setItem(MediaFile item);

  /**
   * Boxed, so a null position can be passed.
   */
  public abstract void setPosition(Integer position);
}

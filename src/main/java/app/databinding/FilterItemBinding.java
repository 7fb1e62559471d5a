/*
 * Holds direct references to a filter-list row's thumbnail image and label text, plus the four
 * values the row is bound to: a click callback, a filter, a list position and a selected flag. The
 * static inflate methods build the row from the item_filter layout and return it as this type, and
 * a generated subclass implements the abstract setters by turning them into view updates.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import adapter.FilterSelectorAdapter.FilterClickCallback;
import app.effect.FilterEffect;
import me.imgbase.imgplay.android.R;

public abstract class FilterItemBinding extends ViewDataBinding {
  public final ImageView imageViewEffectImage;
  public final TextView textViewEffect;

  protected FilterClickCallback mItem;
  protected FilterEffect mFilter;
  protected int mPosition;
  protected boolean mSelected;

  protected FilterItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageViewEffectImage, TextView textViewEffect) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageViewEffectImage = imageViewEffectImage;
    this.textViewEffect = textViewEffect;
  }
  /**
   * Short form that passes the default binding component.
   */
  public static FilterItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  /**
   * The library inflates item_filter and returns the binding created for that layout, cast to this
   * type; attachToRoot decides whether the new view is added to root.
   */
  public static FilterItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.item_filter, root, attachToRoot, bindingComponent);
  }
  public abstract void setItem(FilterClickCallback item);
  public abstract void setFilter(FilterEffect filter);
  public abstract void setPosition(int position);
  public abstract void setSelected(boolean selected);
}

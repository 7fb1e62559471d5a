/*
 * Abstract binding for the camera tile inflated from item_image_select_camera. It has no view
 * fields and one ShareEventListener variable, which subclasses store through setListener.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import adapter.ShareItemAdapter.ShareEventListener;
import me.imgbase.imgplay.android.R;

public abstract class CameraSelectItemBinding extends ViewDataBinding {
  protected ShareEventListener mListener;

  protected CameraSelectItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Delegates to the four-argument overload with the default binding component, so both overloads
   * produce the same layout.
   */
  public static CameraSelectItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static CameraSelectItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    // inflateInternal inflates the layout and returns the binding cast to this type; root and
    // attachToRoot behave as in LayoutInflater.inflate.
    return ViewDataBinding.<CameraSelectItemBinding>inflateInternal(inflater, R.layout.item_image_select_camera, root, attachToRoot, component);
  }

  public abstract void setListener(ShareEventListener listener);
}

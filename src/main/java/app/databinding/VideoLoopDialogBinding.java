/*
 * Abstract binding for the video loop dialog, whose only exposed view is a ListView; inflate
 * builds it from layout_video_loop_dialog.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;

public abstract class VideoLoopDialogBinding extends ViewDataBinding {
  public final ListView listView;

  protected VideoLoopDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ListView listView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.listView = listView;
  }

  public static VideoLoopDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static VideoLoopDialogBinding inflate(LayoutInflater inflater,
      Object component) {
    // Inflates with a null parent and attachToRoot set to false. The returned root has no parent,
    // and no layout params are generated from one.
    return ViewDataBinding.<VideoLoopDialogBinding>inflateInternal(inflater, R.layout.layout_video_loop_dialog, null, false, component);
  }
}

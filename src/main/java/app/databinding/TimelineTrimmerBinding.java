/*
 * Abstract binding for the timeline trimmer layout. It exposes the root frame, a scroll view of
 * thumbnails with their clipping container, a RangeBar, and a SeekBar inside its own frame. There
 * are no variables, and the inflate overloads build the concrete binding from
 * layout_timeline_trimmer.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;
import me.imgbase.imgplay.android.views.ClippingLinearLayout;
import me.imgbase.imgplay.android.views.ObservableHorizontalScrollView;
import me.imgbase.imgplay.android.views.RangeBar;

public abstract class TimelineTrimmerBinding extends ViewDataBinding {
  /**
   * The layout's root view, taken from slot 0.
   */
  public final FrameLayout timelineFrame;

  public final FrameLayout seekBarLayout;

  public final ClippingLinearLayout thumbnailsLayout;

  public final RangeBar rangeBar;

  public final ObservableHorizontalScrollView thumbnailsScrollView;

  public final SeekBar seekBar;

  /**
   * The argument order differs from the slot order. The scroll view is slot 1, the thumbnails
   * layout slot 2, the range bar slot 3, the seek-bar frame slot 4 and the seek bar slot 5.
   */
  protected TimelineTrimmerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout timelineFrame, FrameLayout seekBarLayout, ClippingLinearLayout thumbnailsLayout,
      RangeBar rangeBar, ObservableHorizontalScrollView thumbnailsScrollView, SeekBar seekBar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.timelineFrame = timelineFrame;
    this.seekBarLayout = seekBarLayout;
    this.thumbnailsLayout = thumbnailsLayout;
    this.rangeBar = rangeBar;
    this.thumbnailsScrollView = thumbnailsScrollView;
    this.seekBar = seekBar;
  }

  /**
   * Shorthand for the four-argument form with the default binding component.
   */
  public static TimelineTrimmerBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static TimelineTrimmerBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // inflateInternal inflates layout_timeline_trimmer and casts the result to this type; when
    // attachToRoot is false, the view is not added to root.
    return ViewDataBinding.<TimelineTrimmerBinding>inflateInternal(inflater, R.layout.layout_timeline_trimmer, root, attachToRoot, component);
  }
}

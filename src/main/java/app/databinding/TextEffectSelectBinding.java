/*
 * Declares the text effect controls as public view references: two color pickers and three seek
 * bars for background opacity, stroke width and text opacity. It also inflates them from
 * layout_text_effect_select. There are no bound variables or setters.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingUtil;

import me.imgbase.imgplay.android.R;
import me.imgbase.imgplay.android.views.ColorPicker;

public abstract class TextEffectSelectBinding extends ViewDataBinding {
  public final ColorPicker colorPickerBackground;
  public final ColorPicker colorPickerStroke;
  public final SeekBar seekBarBackgroundOpacity;
  public final SeekBar seekBarStrokeWidth;
  public final SeekBar seekBarTextOpacity;

  protected TextEffectSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ColorPicker colorPickerBackground, ColorPicker colorPickerStroke,
      SeekBar seekBarBackgroundOpacity, SeekBar seekBarStrokeWidth, SeekBar seekBarTextOpacity) {
    super(_bindingComponent, _root, _localFieldCount);
    this.colorPickerBackground = colorPickerBackground;
    this.colorPickerStroke = colorPickerStroke;
    this.seekBarBackgroundOpacity = seekBarBackgroundOpacity;
    this.seekBarStrokeWidth = seekBarStrokeWidth;
    this.seekBarTextOpacity = seekBarTextOpacity;
  }
  /**
   * Short form that passes the default binding component.
   */
  public static TextEffectSelectBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
  /**
   * The library inflates the layout and returns the binding created for it, cast to this type;
   * attachToRoot decides whether the view is added to root.
   */
  public static TextEffectSelectBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
    return ViewDataBinding.inflateInternal(inflater, R.layout.layout_text_effect_select, root, attachToRoot, bindingComponent);
  }
}

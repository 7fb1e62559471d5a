package analytics;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.BindingAdapter;

import com.bumptech.glide.Glide;

import app.effect.MediaFile;
import io.github.inflationx.calligraphy3.CalligraphyUtils;

/**
 * The app's own binding adapters, which the bindings in app.databinding call from executeBindings.
 */
public final class BindingAdapters {

  private BindingAdapters() {
  }

  /** Shows the view when visible is true, and takes it out of the layout otherwise. */
  @BindingAdapter("visible")
  public static void setVisible(View view, boolean visible) {
    view.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @BindingAdapter("bitmap")
  public static void setBitmap(ImageView view, Bitmap bitmap) {
    view.setImageBitmap(bitmap);
  }

  /** Loads the image file at path into the view; a null path clears it. */
  @BindingAdapter("imagePath")
  public static void loadImage(ImageView view, String path) {
    if (path == null) {
      Glide.with(view).clear(view);
      view.setImageDrawable(null);
    } else {
      Glide.with(view).load(path).centerCrop().into(view);
    }
  }

  /** Shows the kind of media file as its upper-case mime subtype, for example MP4 or GIF. */
  @BindingAdapter("mediaInfo")
  public static void bindMediaInfo(TextView view, MediaFile file) {
    String mimeType = file != null ? file.getMimeType() : null;
    String info = "";
    if (mimeType != null) {
      info = mimeType.substring(mimeType.indexOf('/') + 1).toUpperCase(java.util.Locale.ROOT);
    }
    view.setText(info);
  }

  /**
   * A disabled panel is hidden; enabling shows it. The panel and each of its children take the
   * enabled state, so no hidden button can be clicked.
   */
  @BindingAdapter("enabled")
  public static void setEnabled(View view, boolean enabled) {
    view.setVisibility(enabled ? View.VISIBLE : View.GONE);
    setEnabledState(view, enabled);
  }

  @BindingAdapter("enabledState")
  public static void setEnabledState(View view, boolean enabled) {
    view.setEnabled(enabled);
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        setEnabledState(group.getChildAt(i), enabled);
      }
    }
  }

  /**
   * Sets the font named as a font family, or as an asset path starting with "fonts/". A null name
   * leaves the font as it is.
   */
  @BindingAdapter("font")
  public static void setFont(TextView view, String fontName) {
    if (fontName == null) {
      return;
    }
    if (fontName.startsWith("fonts/")) {
      CalligraphyUtils.applyFontToTextView(view.getContext(), view, fontName);
    } else {
      view.setTypeface(Typeface.create(fontName, Typeface.NORMAL));
    }
  }
}

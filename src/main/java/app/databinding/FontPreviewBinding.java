/*
 * Binds one font-picker row, whose text view shows a font's family, bold or not. Each setter
 * stores its value, sets its dirty bit and requests a rebind. executeBindings then applies font
 * and weight together whenever any bit is set, so the two never go out of step.
 */
package app.databinding;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import analytics.BindingAdapters;
import app.effect.FontItem;
import me.imgbase.imgplay.android.R;

/**
 * Binding for item_font_picker: one preview text shown in a font. Bits: 0x1 font, 0x2 bold, 0x4
 * full invalidation.
 */
public class FontPreviewBinding extends ViewDataBinding {
  public final TextView previewText;

  protected FontItem mFont;

  protected boolean mBold;

  private final FrameLayout rootLayout;

  private long mDirtyFlags = -1L;

  public FontPreviewBinding(DataBindingComponent bindingComponent, View root) {
    // 2 slots: the root at 0 and the preview text at 1. With no include or id tables, both views
    // are found by tag.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, null));
  }

  private FontPreviewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    this.rootLayout = (FrameLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.previewText = (TextView) bindings[1];
    this.previewText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  public static FontPreviewBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static FontPreviewBinding inflate(LayoutInflater inflater, ViewGroup root,
      boolean attachToRoot, Object component) {
    // Inflates item_font_picker; inflateInternal casts the result, so that layout must produce
    // this binding class.
    return ViewDataBinding.<FontPreviewBinding>inflateInternal(inflater, R.layout.item_font_picker, root, attachToRoot, component);
  }

  /**
   * A null font is allowed; executeBindings then passes a null family to the font adapter.
   */
  public void setFont(FontItem font) {
    this.mFont = font;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  /**
   * Example: setBold(true) sets 0x2. The next pass re-applies the family and then asks for the
   * BOLD face of it.
   */
  public void setBold(boolean bold) {
    this.mBold = bold;
    synchronized(this) {
      mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(8);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    FontItem font = mFont;
    boolean bold = mBold;
    // The family is set again whenever the weight changes, so bold always starts from the
    // family's normal face.
    if ((dirtyFlags & 0x7L) != 0L) {
      // 0x7 is all three bits. A change to either variable, or a full invalidation, rewrites both
      // font and weight.
      BindingAdapters.setFont(this.previewText, font != null ? font.getFamily() : null);
      // getTypeface() reads the face the font adapter has just set, so the style goes on top of
      // the new family.
      this.previewText.setTypeface(this.previewText.getTypeface(), bold ? Typeface.BOLD : Typeface.NORMAL);
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigned rather than ORed. 0x4 alone passes the 0x7 test, so pending font and bold bits
      // are not needed.
      mDirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    // Ids 4 and 8 are the same ones the setters report through notifyPropertyChanged.
    if (4 == variableId) {
      setFont((FontItem) variable);
    } else if (8 == variableId) {
      setBold((Boolean) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}

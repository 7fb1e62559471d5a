/*
 * Binds the text edit screen to two inputs, a TextData style and an editable flag, and owns the
 * included tools bar as a child binding. Setters record a dirty bit and request a rebind.
 * executeBindings reads the bits, computes each view value from the current style and flag,
 * applies only the changed groups, and then lets the tools binding run its own pending work.
 * invalidateAll and hasPendingBindings both cover the child too, so refreshing or polling this
 * binding also refreshes or polls the tools bar.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import analytics.BindingAdapters;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.databinding.adapters.Converters;
import androidx.databinding.adapters.TextViewBindingAdapter;
import app.effect.FontItem;
import app.effect.TextData;
import me.imgbase.imgplay.android.R;
import me.imgbase.imgplay.android.views.ColorPicker;
import me.imgbase.imgplay.android.views.FontPicker;
import me.imgbase.imgplay.android.views.OutlineTextView;
import me.imgbase.imgplay.android.views.TextEffectSelectLayout;

/**
 * Binds the text edit screen. Bits in dirtyFlags: 0x2 editable, 0x4 textStyle, 0x8 full refresh
 * set by invalidateAll. The masks 0xa and 0xc each include 0x8, so a refresh reapplies both groups.
 */
public class TextEffectEditBinding extends TextEditFragmentBinding {
  private static final ViewDataBinding.IncludedLayouts includedLayouts;

  private static final SparseIntArray sparseViews;

  static {
    // Ten slots; slot 3 is the container that includes layout_text_edit_tools, and that layout's
    // binding lands in slot 5.
    includedLayouts = new ViewDataBinding.IncludedLayouts(10);
    includedLayouts.setIncludes(3, new String[]{"layout_text_edit_tools"}, new int[]{5}, new int[]{R.layout.layout_text_edit_tools});
    // Slots 6 to 9 are found by view id instead of by a binding tag.
    sparseViews = new SparseIntArray();
    sparseViews.put(R.id.layout_edit_text, 6);
    sparseViews.put(R.id.color_picker, 7);
    sparseViews.put(R.id.font_picker, 8);
    sparseViews.put(R.id.text_effect_select, 9);
  }

  @Override
  public void setTextStyle(TextData textStyle) {
    this.mTextStyle = textStyle;
    synchronized(this) {
      dirtyFlags |= 0x4L;
    }
    // Property ids 20 and 26 match the ids that setVariable routes back to these setters.
    notifyPropertyChanged(20);
    super.requestRebind();
  }
  @Override
  public void setEditable(boolean editable) {
    this.mEditable = editable;
    synchronized(this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(26);
    super.requestRebind();
  }

  public TextEffectEditBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, includedLayouts, sparseViews));
  }
  private TextEffectEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the superclass parameter order, not the slot order; for example slot 7, the
    // color picker, comes first.
    super(bindingComponent, root, 1
        , (ColorPicker) bindings[7]
        , (RelativeLayout) bindings[0]
        , (FrameLayout) bindings[4]
        , (LinearLayout) bindings[3]
        , (EditText) bindings[2]
        , (OutlineTextView) bindings[1]
        , (FontPicker) bindings[8]
        , (FrameLayout) bindings[6]
        , (TextEffectSelectLayout) bindings[9]
        , (ToolsButtonsBinding) bindings[5]
        );
    // Only the tagged views in slots 0 to 4 have binding tags to clear.
    this.root.setTag(null);
    this.fontContainer.setTag(null);
    this.toolbarLayout.setTag(null);
    this.textInput.setTag(null);
    this.outlineText.setTag(null);
    // Registering the tools binding as contained makes a rebind it requests get scheduled through
    // this binding.
    setContainedBinding(toolbar);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // This assigns rather than ORs, since 0x8 alone covers every group in executeBindings.
      dirtyFlags = 0x8L;
    }
    // Refreshing the child here makes the next pass reapply the tools bar as well.
    toolbar.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (dirtyFlags != 0) {
        return true;
      }
    }
    if (toolbar.hasPendingBindings()) {
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Copy and clear under the lock. A setter running during executeBindings keeps its bit for
    // the next pass instead of losing it.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    boolean editable = mEditable;
    final TextData textStyle = mTextStyle;
    int fontContainerVisibility = 0;
    int textStyleTextColor = 0;
    TextData.Alignment textStyleAlignment = null;
    FontItem textStylePrimaryFont = null;
    float textStyleStrokeWidth = 0;
    float textStyleAlpha = 0;
    int textStyleStrokeColor = 0;
    int textStyleBackgroundColor = 0;
    String textStyleText = null;
    int textStyleGravity = 0;
    boolean textStyleAllCaps = false;
    String textStylePrimaryFontName = null;

    if ((dirtyFlags & 0xaL) != 0) {
        if((dirtyFlags & 0xaL) != 0) {
          if(editable) {
                  dirtyFlags |= 0x20L;
              }
              else {
                  dirtyFlags |= 0x10L;
              }
        }
            // Example: editable false gives GONE, so the font container takes no space; true gives
            // VISIBLE.
            fontContainerVisibility = editable ? (android.view.View.VISIBLE) : (android.view.View.GONE);
    }
    if ((dirtyFlags & 0xcL) != 0) {
        // With a null style every value keeps its default: zero alpha, color 0, gravity 0, null
        // text and no font name.
        if (textStyle != null) {
            textStyleTextColor = textStyle.getTextColor();
            textStyleAlignment = textStyle.getAlignment();
            textStylePrimaryFont = textStyle.getFont();
            textStyleStrokeWidth = textStyle.getStrokeWidth();
            textStyleAlpha = textStyle.getTextOpacity();
            textStyleStrokeColor = textStyle.getStrokeColor();
            textStyleBackgroundColor = textStyle.getShownBackgroundColor();
            textStyleText = textStyle.getText();
        }
        // A style without an alignment or a font leaves gravity at 0 and the font name null.
        if (textStyleAlignment != null) {
            textStyleGravity = textStyleAlignment.getGravity();
        }
        if (textStylePrimaryFont != null) {
            textStyleAllCaps = textStylePrimaryFont.isBold();
            textStylePrimaryFontName = textStylePrimaryFont.getFamily();
        }
    }
    if ((dirtyFlags & 0xaL) != 0) {
        this.fontContainer.setVisibility(fontContainerVisibility);
    }
    if ((dirtyFlags & 0xcL) != 0) {
        // setAlpha exists only from API 11 and setAllCaps only from API 14, so these calls are
        // skipped on older builds.
        if(ViewDataBinding.getBuildSdkInt() >= 11) {
                this.textInput.setAlpha(textStyleAlpha);
        }
        this.textInput.setGravity(textStyleGravity);
        TextViewBindingAdapter.setText(this.textInput, textStyleText);
        this.textInput.setTextColor(textStyleTextColor);
        // The hint shares the text color, so an empty input shows its hint in the chosen color.
        this.textInput.setHintTextColor(textStyleTextColor);
        BindingAdapters.setFont(this.textInput, textStylePrimaryFontName);
        // The background color is wrapped in a drawable, and the outline view takes the same
        // gravity and font as the input.
        ViewBindingAdapter.setBackground(this.outlineText, Converters.convertColorToDrawable(textStyleBackgroundColor));
        this.outlineText.setGravity(textStyleGravity);
        BindingAdapters.setFont(this.outlineText, textStylePrimaryFontName);
        this.outlineText.setTextStrokeColor(textStyleStrokeColor);
        this.outlineText.setTextStrokeWidth(textStyleStrokeWidth);
        if(ViewDataBinding.getBuildSdkInt() >= 14) {
                    this.outlineText.setAllCaps(textStyleAllCaps);
                }
    }
    // The tools binding runs its pending work on every pass, whether or not this binding's own
    // bits were set.
    ViewDataBinding.executeBindingsOn(toolbar);
  }
  // dirty flag
  private  long dirtyFlags = 0xffffffffffffffffL;

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (20 == variableId) {
      setTextStyle((TextData) variable);
    } else if (26 == variableId) {
      // A null Boolean fails on unboxing.
      setEditable((Boolean) variable);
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

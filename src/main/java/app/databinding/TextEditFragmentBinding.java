/*
 * Declares the text editing screen's binding: a color picker, a font picker, an effect selector, a
 * text input, an outline text preview, their containers, a toolbar layout and a nested
 * ToolsButtonsBinding for the toolbar buttons. Two bindable values, a TextData style and an
 * editable flag, are set through abstract setters, and the concrete code decides how they reach
 * the views. Callers inflate R.layout.fragment_text_edit through the static methods.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import app.effect.TextData;

import me.imgbase.imgplay.android.R;
import me.imgbase.imgplay.android.views.ColorPicker;
import me.imgbase.imgplay.android.views.FontPicker;
import me.imgbase.imgplay.android.views.OutlineTextView;
import me.imgbase.imgplay.android.views.TextEffectSelectLayout;

public abstract class TextEditFragmentBinding extends ViewDataBinding {
    @Bindable
    protected TextData mTextStyle;
    @Bindable
    protected boolean mEditable;
    @NonNull
    public final ColorPicker colorPicker;
    @NonNull
    public final RelativeLayout root;
    @NonNull
    public final FrameLayout fontContainer;
    @NonNull
    public final LinearLayout toolbarLayout;
    @NonNull
    public final EditText textInput;
    @NonNull
    public final OutlineTextView outlineText;
    @NonNull
    public final FontPicker fontPicker;
    @NonNull
    public final FrameLayout effectContainer;
    @NonNull
    public final TextEffectSelectLayout effectSelector;
    /**
     * This is a nested binding rather than a view, so the toolbar buttons are reached through it.
     */
    @NonNull
    public final ToolsButtonsBinding toolbar;

    /**
     * The RelativeLayout root is kept as a field of its own, next to the _root view that the
     * parent receives.
     */
    protected TextEditFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ColorPicker colorPicker, RelativeLayout root, FrameLayout fontContainer,
    LinearLayout toolbarLayout, EditText textInput, OutlineTextView outlineText,
    FontPicker fontPicker, FrameLayout effectContainer, TextEffectSelectLayout effectSelector,
    ToolsButtonsBinding toolbar) {
        super(_bindingComponent, _root, _localFieldCount);
        this.colorPicker = colorPicker;
        this.root = root;
        this.fontContainer = fontContainer;
        this.toolbarLayout = toolbarLayout;
        this.textInput = textInput;
        this.outlineText = outlineText;
        this.fontPicker = fontPicker;
        this.effectContainer = effectContainer;
        this.effectSelector = effectSelector;
        this.toolbar = toolbar;
    }
    public abstract void setTextStyle(@Nullable TextData TextStyle);
    /**
     * Stored in the bindable mEditable field.
     */
    public abstract void setEditable(boolean editable);
    @NonNull
    public static TextEditFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * bindingComponent may be null. The three-argument overload supplies DataBindingUtil's default
     * component.
     */
    @NonNull
    public static TextEditFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<TextEditFragmentBinding>inflateInternal(inflater, R.layout.fragment_text_edit, root, attachToRoot, bindingComponent);
    }
}

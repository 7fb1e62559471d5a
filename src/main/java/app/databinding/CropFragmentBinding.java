/*
 * Holds the crop screen's tool buttons, crop image view and tools layout after inflating
 * R.layout.fragment_crop, and carries one bindable flag. Callers inflate through the static
 * methods, which return an instance whose concrete class fills the fields and applies the flag to
 * the views. Callers then change the flag with setEnabled and read it back with getEnabled.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;
import me.imgbase.imgplay.android.views.CustomCropImageView;

/**
 * Crop screen binding. Its one bindable value, mEnabled, is written through setEnabled.
 */
public abstract class CropFragmentBinding extends ViewDataBinding {
    @Bindable
    protected boolean mEnabled;
    @NonNull
    public final ImageButton ratioButton;
    @NonNull
    public final ImageButton resetButton;
    @NonNull
    public final ImageButton rotateButton;
    @NonNull
    public final CustomCropImageView cropImageView;
    @NonNull
    public final RelativeLayout toolsLayout;

    /**
     * Receives views already looked up from the inflated layout. The fields are final, so each
     * view reference stays fixed for the binding's lifetime.
     */
    protected CropFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageButton ratioButton, ImageButton resetButton, ImageButton rotateButton,
    CustomCropImageView cropImageView, RelativeLayout toolsLayout) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ratioButton = ratioButton;
        this.resetButton = resetButton;
        this.rotateButton = rotateButton;
        this.cropImageView = cropImageView;
        this.toolsLayout = toolsLayout;
    }
    /**
     * The implementation stores this value in mEnabled, which controls whether the reset
     * button is shown.
     */
    public abstract void setEnabled(boolean enabled);

    /**
     * Returns the last stored value without waiting for a pending rebind, so it can differ from
     * what the reset button shows until bindings run.
     */
    public boolean getEnabled() {
        return mEnabled;
    }
    /**
     * Uses the default binding component held by DataBindingUtil. Pass a component explicitly
     * through the four-argument overload to use another one.
     */
    @NonNull
    public static CropFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * root may be null, and attachToRoot then has nothing to attach to.
     */
    @NonNull
    public static CropFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<CropFragmentBinding>inflateInternal(inflater, R.layout.fragment_crop, root, attachToRoot, bindingComponent);
    }
}

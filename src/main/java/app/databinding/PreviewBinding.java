/*
 * Holds the preview layout's root container, a GPUImageView and a plain ImageView after inflating
 * R.layout.layout_preview. It declares no bindable values, so it only gives typed access to these
 * three views. The static inflate methods return the concrete binding that fills them.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import me.imgbase.imgplay.android.R;

public abstract class PreviewBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final GPUImageView imageView;
    @NonNull
    public final ImageView imageViewOriginal;

    /**
     * The container parameter is the layout's root view itself, not a child of it.
     */
    protected PreviewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout container, GPUImageView imageView, ImageView imageViewOriginal) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.imageView = imageView;
        this.imageViewOriginal = imageViewOriginal;
    }
    @NonNull
    public static PreviewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static PreviewBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        return ViewDataBinding.<PreviewBinding>inflateInternal(inflater, R.layout.layout_preview, root, attachToRoot, bindingComponent);
    }
}

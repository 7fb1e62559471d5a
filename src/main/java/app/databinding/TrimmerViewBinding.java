/*
 * Declares the trimmer screen's views: a texture view for video frames inside a container, a
 * loading progress bar, a timeline trimmer and a nested ToolbarBinding. It has no bindable values
 * and no inflate methods, so instances come only from a concrete subclass.
 */
package app.databinding;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.views.ExpandTimelineTrimmer;

public abstract class TrimmerViewBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout container;
    @NonNull
    public final ProgressBar progressBar;
    @NonNull
    public final TextureView textureView;
    /**
     * This nested binding is kept in step with the outer binding by the subclass.
     */
    @NonNull
    public final ToolbarBinding toolbar;
    @NonNull
    public final ExpandTimelineTrimmer trimmer;

    protected TrimmerViewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout container, ProgressBar progressBar, TextureView textureView, ToolbarBinding toolbar,
    ExpandTimelineTrimmer trimmer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.container = container;
        this.progressBar = progressBar;
        this.textureView = textureView;
        this.toolbar = toolbar;
        this.trimmer = trimmer;
    }
}

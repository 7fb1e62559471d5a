/*
 * Holds the frame layout for a screen's content and the binding of its included toolbar, so
 * callers set toolbar values through that nested binding.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ContentFrameBinding extends ViewDataBinding {

    public final FrameLayout contentFrame;
    public final ToolbarBinding toolbarBinding;

    protected ContentFrameBinding(Object bindingComponent, View root, int localFieldCount
            , FrameLayout content, ToolbarBinding includeToolbar) {
        super(bindingComponent, root, localFieldCount);
        this.contentFrame = content;
        this.toolbarBinding = includeToolbar;
    }
}

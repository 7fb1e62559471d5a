/*
 * Gives typed access to the start guide dialog's views: a start button, a GIF view, two guide
 * texts and the tutorial and root layouts, all from R.layout.layout_start_guide_dialog. It binds
 * no values. Unlike the other bindings, its inflate methods take no parent, so the view is always
 * created detached.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.R;

import pl.droidsonroids.gif.GifImageView;

public abstract class StartGuideDialogBinding extends ViewDataBinding {
    @NonNull
    public final Button startButton;
    @NonNull
    public final LinearLayout rootLayout;
    @NonNull
    public final GifImageView gifView;
    @NonNull
    public final RelativeLayout tutorialLayout;
    @NonNull
    public final TextView guideText;
    @NonNull
    public final TextView guidePlayText;

    protected StartGuideDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button startButton, LinearLayout rootLayout, GifImageView gifView,
    RelativeLayout tutorialLayout, TextView guideText, TextView guidePlayText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.startButton = startButton;
        this.rootLayout = rootLayout;
        this.gifView = gifView;
        this.tutorialLayout = tutorialLayout;
        this.guideText = guideText;
        this.guidePlayText = guidePlayText;
    }
    @NonNull
    public static StartGuideDialogBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Passes a null parent and false for attaching, so the caller must add the returned root to a
     * window or dialog itself.
     */
    @NonNull
    public static StartGuideDialogBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable Object bindingComponent) {
        return ViewDataBinding.<StartGuideDialogBinding>inflateInternal(inflater, R.layout.layout_start_guide_dialog, null, false, bindingComponent);
    }
}

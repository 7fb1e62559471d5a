/*
 * Declares the photo-count view's title and subtitle text views. It also declares two bindable
 * values, a count and a share event listener, which a concrete binding reads when it applies the
 * layout.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import adapter.ShareItemAdapter;

public abstract class PhotoCountBinding extends ViewDataBinding {
    @Bindable
    protected Integer mCount;
    @Bindable
    protected ShareItemAdapter.ShareEventListener mListener;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView subtitleText;

    protected PhotoCountBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView titleText, TextView subtitleText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleText = titleText;
        this.subtitleText = subtitleText;
    }
}

/*
 * Declares a toolbar with a title text view, plus three values that drive it: a pick-up flag, a
 * title string and a click listener. Subclasses store each value and update the views.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import me.imgbase.imgplay.android.PickActivity;

public abstract class PickTitleBinding extends ViewDataBinding {

    public final Toolbar toolbar;
    public final TextView titleView;
    protected boolean pickUp;
    protected String title;
    protected PickActivity.ViewClickListener pickListener;

    protected PickTitleBinding(Object bindingComponent, View root, int localFieldCount
            , Toolbar toolbar, TextView title) {
        super(bindingComponent, root, localFieldCount);
        this.toolbar = toolbar;
        this.titleView = title;
    }

    public abstract void setPickUp(boolean pickUp);

    /**
     * Returns the stored flag, which is false until setPickUp runs.
     */
    public boolean isPickUp() {
        return this.pickUp;
    }

    public abstract void setPickListener(@Nullable PickActivity.ViewClickListener pickListener);

    public abstract void setTitle(@Nullable String title);
}

/*
 * Abstract binding for the shared toolbar layout, holding a Toolbar and a title and a subtitle
 * TextView. The mTitle and mSubtitle fields hold the two variables for subclasses, which implement
 * setTitle and setSubtitle.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ToolbarBinding extends ViewDataBinding {
  public final Toolbar toolbar;

  protected String mTitle;

  protected String mSubtitle;

  public final TextView titleText;

  public final TextView subtitleText;

  /**
   * Only stores the three views that the subclass passes in.
   */
  protected ToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Toolbar toolbar, TextView titleText, TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  public abstract void setTitle(String title);

  public abstract void setSubtitle(String subtitle);
}

/*
 * Abstract data-binding base for an action dialog layout with a button, a guideline, eight text
 * views, three dividers and an included toolbar binding. The constructor only stores the views a
 * subclass passes in. Title, subtitle and loading state are set through abstract setters that the
 * subclass implements.
 */
package app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

public abstract class ActionDialogBinding extends ViewDataBinding {
  public final Button button;

  public final Guideline guideline;

  public final TextView descriptionText;

  public final TextView secondText;

  public final TextView thirdText;

  public final TextView fourthText;

  public final TextView fifthText;

  public final TextView sixthText;

  public final TextView seventhText;

  public final TextView titleText;

  public final ToolbarBinding toolbarBinding;

  public final View topDivider;

  public final View middleDivider;

  public final View bottomDivider;

  protected String mTitle;

  protected String mSubtitle;

  protected boolean mEnabled;

  /**
   * The arguments map to fields in order, except that firstText becomes descriptionText and
   * eighthText becomes titleText.
   */
  protected ActionDialogBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton, Guideline guideline, TextView firstText, TextView secondText,
      TextView thirdText, TextView fourthText, TextView fifthText, TextView sixthText,
      TextView seventhText, TextView eighthText, ToolbarBinding toolbar, View topDivider,
      View middleDivider, View bottomDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = actionButton;
    this.guideline = guideline;
    this.descriptionText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
    this.sixthText = sixthText;
    this.seventhText = seventhText;
    this.titleText = eighthText;
    this.toolbarBinding = toolbar;
    this.topDivider = topDivider;
    this.middleDivider = middleDivider;
    this.bottomDivider = bottomDivider;
  }

  /**
   * This class never assigns mEnabled, so its value depends on the subclass; it is false until
   * something writes it.
   */
  public boolean getEnabled() {
    return mEnabled;
  }

  public abstract void setTitle(String title);

  public abstract void setSubtitle(String subtitle);

  public abstract void setLoading(boolean enabled);
}

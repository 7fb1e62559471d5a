/*
 * Abstract binding for the image-selection screen. It exposes the empty-state and permission-state
 * layouts, a progress container, a RecyclerView, several text views, a PickActionSelector and the
 * included pick toolbar binding. Subclass setters store the two variables in protected fields: a
 * MediaFolder model and an expanded flag. Plain getters read them back.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.effect.MediaFolder;
import me.imgbase.imgplay.android.views.PickActionSelector;

/**
 * Image selection screen. Only folderTitleText is driven by variables: the folder name and the
 * expand arrow.
 */
public abstract class ImageSelectBinding extends ViewDataBinding {
  public final View dimmedLayer;

  public final LinearLayout emptyStateLayout;

  public final LinearLayout permissionStateLayout;

  public final PickActionSelector pickActionSelector;

  public final FrameLayout progressBarContainer;

  public final RecyclerView recyclerView;

  public final TextView folderTitleText;

  public final TextView emptyDescriptionText;

  public final TextView emptyTitleText;

  public final TextView errorText;

  public final TextView totalCountText;

  public final PickTitleBinding toolbarPick;

  /**
   * The current folder. It may be null, and the subclass then shows the gallery string as the
   * title.
   */
  protected MediaFolder mModel;

  /**
   * Selects between the expand-less and the expand-more arrow drawn at the end of folderTitleText.
   */
  protected boolean mExpanded;

  /**
   * Only stores the views. Each argument comes from the slot array that the subclass built with
   * mapBindings.
   */
  protected ImageSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View dimmedLayer, LinearLayout emptyStateLayout, LinearLayout permissionStateLayout,
      PickActionSelector pickActionSelector, FrameLayout progressBarContainer,
      RecyclerView recyclerView, TextView folderTitleText, TextView emptyDescriptionText,
      TextView emptyTitleText, TextView errorText, TextView totalCountText,
      PickTitleBinding toolbarPick) {
    super(_bindingComponent, _root, _localFieldCount);
    this.dimmedLayer = dimmedLayer;
    this.emptyStateLayout = emptyStateLayout;
    this.permissionStateLayout = permissionStateLayout;
    this.pickActionSelector = pickActionSelector;
    this.progressBarContainer = progressBarContainer;
    this.recyclerView = recyclerView;
    this.folderTitleText = folderTitleText;
    this.emptyDescriptionText = emptyDescriptionText;
    this.emptyTitleText = emptyTitleText;
    this.errorText = errorText;
    this.totalCountText = totalCountText;
    this.toolbarPick = toolbarPick;
  }

  /**
   * The subclass stores the model in mModel, which getModel reads, and schedules a rebind.
   */
  public abstract void setModel(MediaFolder model);

  public MediaFolder getModel() {
    return mModel;
  }

  public boolean getExpanded() {
    return mExpanded;
  }

  public abstract void setExpanded(boolean expanded);
}

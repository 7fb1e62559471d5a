/*
 * Turns the inflated editor layout into typed view fields and keeps the revert button's visibility
 * in step with one boolean. The public constructor has mapBindings walk the view tree once, using
 * the include and id tables built in the static block. The private constructor then casts each
 * slot into its field. A setter records a dirty bit and requests a rebind. The later
 * executeBindings pass reads and clears the bits under the lock, applies what changed, and then
 * flushes the two included bindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import analytics.BindingAdapters;
import me.imgbase.imgplay.android.R;
import me.imgbase.imgplay.android.views.FilterSelector;
import me.imgbase.imgplay.android.views.Preview;
import me.imgbase.imgplay.android.views.TimelineTrimmer;

/**
 * Binding for activity_editor, the frame editor. Its one variable, busy, marks the clip as edited
 * and shows the revert button. Bits: 0x1 busy, 0x2 full invalidation.
 */
public class EditorBinding extends ViewDataBinding {
  /**
   * 18 slots: the root at 0, the text panel and the revert button found by tag at 1 and 2, the
   * toolbar included under the root at 3, the text tools included under the text panel at 4, and
   * ids at 5-17.
   */
  private static final IncludedLayouts sIncludes = new IncludedLayouts(18);

  /**
   * Maps each view id to its slot in the bindings array, so these numbers must match the casts in
   * the private constructor.
   */
  private static final SparseIntArray sViewsWithIds;

  static {
    // The include tagged toolbar, inside the view at slot 0, is bound with R.layout.toolbar and
    // stored at slot 3.
    sIncludes.setIncludes(0, new String[] {"toolbar"}, new int[] {3}, new int[] {R.layout.toolbar});
    // The include inside slot 1 (the text panel) is stored at slot 4, and the constructor casts it
    // to ToolsButtonsBinding.
    sIncludes.setIncludes(1, new String[] {"layout_text_edit_tools"}, new int[] {4}, new int[] {R.layout.layout_text_edit_tools});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.layout_preview_container, 5);
    sViewsWithIds.put(R.id.frame_layout_editor, 6);
    sViewsWithIds.put(R.id.texture_view, 7);
    sViewsWithIds.put(R.id.preview, 8);
    sViewsWithIds.put(R.id.text_view_status, 9);
    sViewsWithIds.put(R.id.timeline, 10);
    sViewsWithIds.put(R.id.layout_main_tools, 11);
    sViewsWithIds.put(R.id.button_play, 12);
    sViewsWithIds.put(R.id.button_direction, 13);
    sViewsWithIds.put(R.id.seek_bar_interval, 14);
    sViewsWithIds.put(R.id.layout_filter_panel, 15);
    sViewsWithIds.put(R.id.seek_bar_alpha, 16);
    sViewsWithIds.put(R.id.filter_selector, 17);
  }

  public final LinearLayout textPanel;

  public final Button revertButton;

  public final ToolbarBinding titleBar;

  public final ToolsButtonsBinding textTools;

  public final FrameLayout previewContainer;

  public final FrameLayout frameLayoutEditor;

  public final TextureView videoSurface;

  public final Preview preview;

  public final TextView statusText;

  public final TimelineTrimmer timeline;

  public final LinearLayout mainTools;

  public final ImageButton playButton;

  public final ImageButton directionButton;

  public final SeekBar intervalSeekBar;

  public final LinearLayout filterPanel;

  public final SeekBar alphaSeekBar;

  public final FilterSelector filterSelector;

  /**
   * Last value given to setBusy. Only executeBindings applies it to a view.
   */
  protected boolean mBusy;

  private final RelativeLayout rootLayout;

  /**
   * Starts with every bit set, so everything counts as pending until the constructor's
   * invalidateAll narrows it to 0x2 and the first pass clears it. Read and written only while
   * holding this.
   */
  private long mDirtyFlags = -1L;

  public EditorBinding(DataBindingComponent bindingComponent, View root) {
    // 18 is the slot count and must equal the size given to sIncludes.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }

  private EditorBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The 0 means no observable fields are tracked, which is why onFieldChange always returns
    // false.
    super(bindingComponent, root, 0);
    this.rootLayout = (RelativeLayout) bindings[0];
    // Once mapped, a view's binding tag is no longer needed and is cleared.
    this.rootLayout.setTag(null);
    this.textPanel = (LinearLayout) bindings[1];
    this.textPanel.setTag(null);
    this.revertButton = (Button) bindings[2];
    this.revertButton.setTag(null);
    // Included slots hold child bindings, not views, so no tag is cleared for them.
    this.titleBar = (ToolbarBinding) bindings[3];
    this.textTools = (ToolsButtonsBinding) bindings[4];
    this.previewContainer = (FrameLayout) bindings[5];
    this.frameLayoutEditor = (FrameLayout) bindings[6];
    this.videoSurface = (TextureView) bindings[7];
    this.preview = (Preview) bindings[8];
    this.statusText = (TextView) bindings[9];
    this.timeline = (TimelineTrimmer) bindings[10];
    this.mainTools = (LinearLayout) bindings[11];
    this.playButton = (ImageButton) bindings[12];
    this.directionButton = (ImageButton) bindings[13];
    this.intervalSeekBar = (SeekBar) bindings[14];
    this.filterPanel = (LinearLayout) bindings[15];
    this.alphaSeekBar = (SeekBar) bindings[16];
    this.filterSelector = (FilterSelector) bindings[17];
    // Makes the children's rebind requests go through this binding, so one pass flushes all three.
    setContainedBinding(this.titleBar);
    setContainedBinding(this.textTools);
    // Stores this binding on the root view so DataBindingUtil.getBinding(root) can return it.
    setRootTag(root);
    invalidateAll();
  }

  /**
   * Example: setBusy(true) sets bit 0x1. On the next pass dirtyFlags & 0x3 is nonzero, so the
   * revert button is made visible.
   */
  public void setBusy(boolean busy) {
    this.mBusy = busy;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    // 19 is the same id setVariable matches.
    notifyPropertyChanged(19);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    // Bits are copied and cleared together under the lock. A setter running during the pass then
    // sets a fresh bit and causes another pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
    boolean busy = mBusy;
    // 0x3 covers the busy bit and the full-invalidation bit, so a plain invalidateAll still
    // applies the current busy value.
    if ((dirtyFlags & 0x3L) != 0L) {
      BindingAdapters.setVisible(this.revertButton, busy);
    }
    // The included layouts are flushed on every pass along with the parent.
    ViewDataBinding.executeBindingsOn(titleBar);
    ViewDataBinding.executeBindingsOn(textTools);
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // The includes are asked only when this binding itself is clean.
    return titleBar.hasPendingBindings() || textTools.hasPendingBindings();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Assigns rather than ORs. 0x2 alone already makes executeBindings apply busy, so a pending
      // busy bit is not needed.
      mDirtyFlags = 0x2L;
    }
    titleBar.invalidateAll();
    textTools.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (19 == variableId) {
      // A null value fails when unboxed.
      setBusy((Boolean) variable);
    } else {
      // Unknown ids return false so the caller knows the variable does not belong to this layout.
      return false;
    }
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}

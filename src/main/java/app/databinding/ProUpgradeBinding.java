/*
 * Binds a dialog layout with an included toolbar, a button and two text views, driven by a title,
 * a subtitle and a loading flag. The button shows the subtitle. It is enabled only when the flag
 * is false and the title is not the empty string. The flag also picks which string resources fill
 * the two text views. Each setter sets one dirty bit and schedules a pass, which updates only the
 * views whose masks hold a set bit and then runs the toolbar binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import androidx.databinding.adapters.TextViewBindingAdapter;
import me.imgbase.imgplay.android.R;

public class ProUpgradeBinding extends ActionDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES = new ViewDataBinding.IncludedLayouts(15);
    @Nullable
    private static final SparseIntArray VIEW_IDS;

    static {
        // The toolbar included under the root goes into slot 4 of the fifteen-slot array.
        INCLUDES.setIncludes(0, new String[]{"toolbar"}, new int[]{4}, new int[]{R.layout.toolbar});
        VIEW_IDS = new SparseIntArray();
        // Views found by id fill slots 5 to 14. None of them is updated in the binding pass, which
        // touches only the button, the two text views and the toolbar.
        VIEW_IDS.put(R.id.guideline_pro_images, 5);
        VIEW_IDS.put(R.id.view_pro_items1, 6);
        VIEW_IDS.put(R.id.text_view_pro_items_title1, 7);
        VIEW_IDS.put(R.id.text_view_pro_items_desc1, 8);
        VIEW_IDS.put(R.id.view_pro_items2, 9);
        VIEW_IDS.put(R.id.text_view_pro_items_title2, 10);
        VIEW_IDS.put(R.id.text_view_pro_items_desc2, 11);
        VIEW_IDS.put(R.id.view_pro_items3, 12);
        VIEW_IDS.put(R.id.text_view_pro_items_title3, 13);
        VIEW_IDS.put(R.id.text_view_pro_items_desc3, 14);
    }

    private final RelativeLayout rootLayout;
    private long dirtyFlags = -1;

    public ProUpgradeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, INCLUDES, VIEW_IDS));
    }

    private ProUpgradeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (Button) bindings[3], (Guideline) bindings[5], (TextView) bindings[2], (TextView) bindings[8], (TextView) bindings[11]
                , (TextView) bindings[14], (TextView) bindings[7], (TextView) bindings[10], (TextView) bindings[13], (TextView) bindings[1], (ToolbarBinding) bindings[4]
                , (View) bindings[6], (View) bindings[9], (View) bindings[12]
        );
        this.button.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.descriptionText.setTag(null);
        this.titleText.setTag(null);
        setContainedBinding(this.toolbarBinding);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setTitle(@Nullable String title) {
        this.mTitle = title;
        synchronized (this) {
            // Bit 0x4 marks a title change. It feeds only the button-enabled mask 0x1c.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(15);
        super.requestRebind();
    }

    @Override
    public void setSubtitle(@Nullable String subtitle) {
        this.mSubtitle = subtitle;
        synchronized (this) {
            // Bit 0x2 marks a subtitle change, which is applied to the button text under mask
            // 0x12.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    @Override
    public void setLoading(boolean loading) {
        // The loading value is stored in mEnabled. Bit 0x8 feeds both the enable mask 0x1c and the
        // text mask 0x18.
        this.mEnabled = loading;
        synchronized (this) {
            dirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        String subtitle = this.mSubtitle;
        String title = this.mTitle;
        boolean loading = this.mEnabled;
        String buttonText = null;
        String descriptionText = null;
        boolean titleEmpty = false;
        boolean buttonEnabled = false;
        // For example, a setSubtitle call alone sets 0x2, so 0x2 & 0x1c is zero and this whole
        // block is skipped. Only the button text changes.
        if ((dirtyFlags & 0x1cL) != 0) {
            if ((dirtyFlags & 0x18L) != 0) {
                dirtyFlags = dirtyFlags | ((loading) ? 0x140L : 0xa0L);
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                // Bit 0x200 means not loading, and it gates the title check below. While loading,
                // the title is not inspected.
                if (loading) {
                    dirtyFlags = dirtyFlags | 0x400L;
                } else {
                    dirtyFlags = dirtyFlags | 0x200L;
                }
            }
            if ((dirtyFlags & 0x18L) != 0) {
                // For example, loading true puts the thank_you string in titleText and
                // already_purchased_desc in descriptionText. False uses pro_upgrade and
                // pro_upgrade_message.
                buttonText = loading
                        ? this.titleText.getResources().getString(R.string.thank_you)
                        : this.titleText.getResources().getString(R.string.pro_upgrade);
                descriptionText = loading
                        ? this.descriptionText.getResources().getString(R.string.already_purchased_desc)
                        : this.descriptionText.getResources().getString(R.string.pro_upgrade_message);
            }
        }
        if ((dirtyFlags & 0x200L) != 0) {
            // Only a title equal to the empty string counts here. A null title gives false, so the
            // button stays enabled when not loading.
            titleEmpty = "".equals(title);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            // Loading forces the result to true, so the button is disabled while loading whatever
            // the title holds.
            titleEmpty = loading ? true : titleEmpty;
            if ((dirtyFlags & 0x1cL) != 0) {
                dirtyFlags = dirtyFlags | ((titleEmpty) ? 0x1000L : 0x800L);
            }
            buttonEnabled = !titleEmpty;
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            this.button.setEnabled(buttonEnabled);
        }
        if ((dirtyFlags & 0x12L) != 0) {
            TextViewBindingAdapter.setText(this.button, subtitle);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            TextViewBindingAdapter.setText(this.descriptionText, descriptionText);
            TextViewBindingAdapter.setText(this.titleText, buttonText);
        }
        // The included toolbar binding runs at the end of every pass, whatever bits were set here.
        ViewDataBinding.executeBindingsOn(this.toolbarBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return toolbarBinding.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x10 lies in every mask the pass uses (0x1c, 0x12 and 0x18), so a full rebind
            // refreshes all of them. The toolbar binding is invalidated as well.
            dirtyFlags = 0x10L;
        }
        toolbarBinding.invalidateAll();
        requestRebind();
    }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (15 == variableId) {
      setTitle((String) variable);
    } else if (16 == variableId) {
      setSubtitle((String) variable);
    } else if (17 == variableId) {
      // A null Boolean for id 17 fails when it is unboxed to the boolean parameter.
      setLoading((Boolean) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}

/*
 * Binds the layout by turning two flags into visibility. The ad view and its container hide while
 * the preview flag is true. The watermark image and its remove button hide while either flag is
 * true. Each setter sets one dirty bit and schedules a pass. The pass applies only the groups
 * whose masks hold a set bit, then runs the included toolbar binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;

import me.imgbase.imgplay.android.R;
import me.imgbase.imgplay.android.views.Preview;
import me.imgbase.imgplay.android.views.RateUsBanner;

public class PreviewLayoutBindingImpl extends PreviewLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts INCLUDES;
    @Nullable
    private static final SparseIntArray VIEW_IDS;

    static {
        INCLUDES = new ViewDataBinding.IncludedLayouts(11);
        // The toolbar layout included under the root is bound into slot 5 of the eleven-slot
        // array.
        INCLUDES.setIncludes(0, new String[]{"toolbar"}, new int[]{5}, new int[]{R.layout.toolbar});
        VIEW_IDS = new SparseIntArray();
        // These five views are found by id into slots 6 to 10. Slots 0 to 4 hold the root, the
        // watermark image, the remove button, the ad container and the ad view, and the
        // constructor casts them.
        VIEW_IDS.put(R.id.layout_preview, 6);
        VIEW_IDS.put(R.id.preview, 7);
        VIEW_IDS.put(R.id.image_view_text, 8);
        VIEW_IDS.put(R.id.grid_view, 9);
        VIEW_IDS.put(R.id.rate_us_banner, 10);
    }

    private final ImageButton removeWatermarkButton;
    private long dirtyFlags = -1;

    public PreviewLayoutBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 11, INCLUDES, VIEW_IDS));
    }

    private PreviewLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (GridView) bindings[9], (ImageView) bindings[8], (ImageView) bindings[1], (RelativeLayout) bindings[0]
                , (RelativeLayout) bindings[6], (Preview) bindings[7], (RateUsBanner) bindings[10]
                , (ToolbarBinding) bindings[5], (AdView) bindings[4], (FrameLayout) bindings[3]
        );
        this.watermarkImage.setTag(null);
        this.rootLayout.setTag(null);
        this.removeWatermarkButton = (ImageButton) bindings[2];
        this.removeWatermarkButton.setTag(null);
        setContainedBinding(this.toolbarBinding);
        this.adView.setTag(null);
        this.adContainer.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setShowPreview(boolean showPreview) {
        this.showPreview = showPreview;
        synchronized (this) {
            // Bit 0x2 marks a preview change. It lies in both the watermark mask 0xe and the ad
            // mask 0xa.
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
        synchronized (this) {
            // Bit 0x4 marks a banner change. Only the watermark mask 0xe includes it.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean showPreview = this.showPreview;
        boolean showBanner = this.showBanner;
        int adVisibility = 0;
        int watermarkVisibility = 0;
        if ((dirtyFlags & 0xeL) != 0) {
            if ((dirtyFlags & 0xeL) != 0) {
                dirtyFlags = dirtyFlags | ((showPreview) ? 0x20L : 0x10L);
            }
            if ((dirtyFlags & 0xaL) != 0) {
                dirtyFlags = dirtyFlags | ((showPreview) ? 0x80L : 0x40L);
            }
            // adVisibility stays 0, which is View.VISIBLE, unless the preview flag is true.
            if ((dirtyFlags & 0xaL) != 0 && showPreview) {
                adVisibility = View.GONE;
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            // the watermark and its remove button hide while the preview or the banner shows
            boolean hideWatermark = (showPreview) ? true : showBanner;
            if ((dirtyFlags & 0xeL) != 0) {
                dirtyFlags = dirtyFlags | ((hideWatermark) ? 0x200L : 0x100L);
            }
            // For example, showPreview false and showBanner true give GONE, while both false give
            // VISIBLE.
            watermarkVisibility = (hideWatermark) ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0xeL) != 0) {
            this.watermarkImage.setVisibility(watermarkVisibility);
            this.removeWatermarkButton.setVisibility(watermarkVisibility);
        }
        // With only the banner bit set, 0x4 & 0xa is zero, so this block is skipped and the ad
        // views keep whatever visibility they had.
        if ((dirtyFlags & 0xaL) != 0) {
            this.adView.setVisibility(adVisibility);
            this.adContainer.setVisibility(adVisibility);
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
        // Pending toolbar changes count too, so the layout is not reported settled while the
        // toolbar still has work.
        return toolbarBinding.hasPendingBindings();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x8 falls in both masks, so a full rebind refreshes every view. The toolbar
            // binding is invalidated as well.
            dirtyFlags = 0x8L;
        }
        toolbarBinding.invalidateAll();
        requestRebind();
    }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (6 == variableId) {
      setShowPreview((Boolean) variable);
    } else if (7 == variableId) {
      setShowBanner((Boolean) variable);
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

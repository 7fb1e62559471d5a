/*
 * Declares the views of a layout: a grid, a Preview view with text and watermark images, a
 * RateUsBanner, an included toolbar, and an ad view inside its container, plus two flags.
 * Subclasses turn the flags into view visibility. The constructor only stores the references it is
 * given.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import com.google.android.gms.ads.AdView;

import me.imgbase.imgplay.android.views.Preview;
import me.imgbase.imgplay.android.views.RateUsBanner;

public abstract class PreviewLayoutBinding extends ViewDataBinding {

    public final GridView gridView;
    public final ImageView imageViewText;
    public final ImageView watermarkImage;
    public final RelativeLayout rootLayout;
    public final RelativeLayout layoutPreview;
    public final Preview preview;
    public final RateUsBanner rateUsBanner;
    /**
     * Binding of the included toolbar layout, so callers set toolbar values through it rather than
     * through this class.
     */
    public final ToolbarBinding toolbarBinding;
    public final AdView adView;
    public final FrameLayout adContainer;
    /**
     * Read by the subclass's binding pass. Both flags start false.
     */
    protected boolean showPreview;
    protected boolean showBanner;

    /**
     * Tag clearing and any view state are left to the subclass that calls this constructor.
     */
    protected PreviewLayoutBinding(Object bindingComponent, View root, int localFieldCount
            , GridView gridView, ImageView imageViewText, ImageView watermarkImage, RelativeLayout rootLayout
            , RelativeLayout layoutPreview, Preview preview, RateUsBanner rateUsBanner, ToolbarBinding includeToolbar
            , AdView adView, FrameLayout adContainer) {
        super(bindingComponent, root, localFieldCount);
        this.gridView = gridView;
        this.imageViewText = imageViewText;
        this.watermarkImage = watermarkImage;
        this.rootLayout = rootLayout;
        this.layoutPreview = layoutPreview;
        this.preview = preview;
        this.rateUsBanner = rateUsBanner;
        this.toolbarBinding = includeToolbar;
        this.adView = adView;
        this.adContainer = adContainer;
    }

    public abstract void setShowPreview(boolean showPreview);

    /**
     * Returns the stored field, which is false until setShowPreview stores a value.
     */
    public boolean isShowPreview() {
        return showPreview;
    }

    public abstract void setShowBanner(boolean showBanner);

    /**
     * Returns the stored banner flag, which is false until setShowBanner runs.
     */
    public boolean isShowBanner() {
        return showBanner;
    }
}

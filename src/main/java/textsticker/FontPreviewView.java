/*
 * Frame layout that previews a FontItem. Its binding is created lazily: the first call to setFont
 * runs BindingInitializer, which inflates the preview layout as a child of this view. Later calls
 * reuse the same binding to set the sample text, the font and the bold flag.
 */
package textsticker;

import app.databinding.FontPreviewBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import kotlin.jvm.functions.Function0;

import app.effect.FontItem;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.LazyKt;
import kotlin.Lazy;

public final class FontPreviewView extends FrameLayout {

    public FontPreviewView(Context context) {
        super(context);
    }

    private FontPreviewBinding getBinding() {
        return (FontPreviewBinding) lazyBinding.getValue();
    }

    public final void setFont(FontItem font, boolean bold) {
        Intrinsics.checkNotNullParameter(font, "font");
        getBinding().previewText.setText(font.getSampleText());
        getBinding().setFont(font);
        getBinding().setBold(bold);
    }

    /**
     * Holds the binding so that repeated setFont calls reuse one inflated layout instead of adding
     * another child each time.
     */
    private final Lazy lazyBinding = LazyKt.lazy(new BindingInitializer());

    // Inflates the binding into this view on first access
    private final class BindingInitializer extends Lambda implements Function0 {

        BindingInitializer() {
            super(0);
        }

        @Override
        public final FontPreviewBinding invoke() {
            // attachToRoot is true, so the inflated layout is added to this FrameLayout as its
            // child.
            FontPreviewBinding binding = FontPreviewBinding.inflate(LayoutInflater.from(FontPreviewView.this.getContext()), FontPreviewView.this, true);

            Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");
            return binding;
        }
    }
}

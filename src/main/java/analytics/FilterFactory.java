/*
 * Turns a FilterEffect into a GPUImage filter or filter chain. The chain can be a tone curve read
 * from a raw resource, a lookup filter fed a decoded drawable, a GPUImageFilterGroup of fixed
 * colour adjustments, or a single library or custom filter. createFilterWithIntensity builds on
 * createFilter. When the effect reports hasIntensity, it appends an alpha blend against a
 * caller-supplied bitmap, either inside the existing group or inside a new two-step group. The
 * class keeps no state beyond its singleton, and every call constructs fresh filter objects, so
 * nothing is shared between calls.
 */
package analytics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.effect.FilterEffect;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import filter.CrossProcessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import filter.VignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

import me.imgbase.imgplay.android.R;

import org.jetbrains.annotations.NotNull;

/**
 * Stateless factory. Each returned filter is newly constructed per call, so a caller may configure
 * or mutate its result without affecting filters handed out earlier or later.
 */
final public class FilterFactory {

    /**
     * Shared entry point for callers. The class has no other fields, so using this one instance
     * carries no cached filters, bitmaps or resources from one call to the next.
     */
    public static final FilterFactory INSTANCE = new FilterFactory();

    /**
     * Builds a tone curve filter from a raw resource holding a curve file. Used by the BT1 to BT5,
     * VN1 to VN4, HW2 and SN1 cases, and each call opens and parses the resource again rather than
     * reusing an earlier result.
     */
    private GPUImageToneCurveFilter loadToneCurveFilter(@NotNull Context context, int id) {
        GPUImageToneCurveFilter curveFilter = new GPUImageToneCurveFilter();
        // The raw resource stream is opened here and handed to the filter, and this method
        // never closes it. openRawResource throws Resources.NotFoundException when the id does not
        // name an existing resource.
        curveFilter.setFromCurveFileInputStream(context.getResources().openRawResource(id));
        return curveFilter;
    }

    /**
     * Maps one effect to its filter. Only the tone-curve and lookup cases touch the context's
     * resources; every other case ignores the context. The result is never null, because every
     * path, including the default, constructs a filter.
     */
    @NotNull
    public final GPUImageFilter createFilter(@NotNull Context context, @NotNull FilterEffect filter) {
        // Switching on a null effect throws NullPointerException before any case runs, whatever
        // the annotation says.
        switch (filter) {
            case BT1: {
                // Curve effects return the tone curve filter directly, not a group. With intensity,
                // createFilterWithIntensity wraps them in a new list together with the opacity
                // step.
                return loadToneCurveFilter(context, R.raw.filter_bt1);
            }
            case BT2: {
                return loadToneCurveFilter(context, R.raw.filter_bt2);
            }
            case BT3: {
                return loadToneCurveFilter(context, R.raw.filter_bt3);
            }
            case BT4: {
                return loadToneCurveFilter(context, R.raw.filter_bt4);
            }
            case BT5: {
                return loadToneCurveFilter(context, R.raw.filter_bt5);
            }
            case BT6: {
                GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                // Lookup effects hand a table image to GPUImageLookupFilter as its second input.
                // BitmapFactory.decodeResource returns null when the drawable cannot be decoded,
                // and that value is passed to setBitmap unchecked.
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_miss_etikate));
                return lookupFilter;
            }
            case VN1: {
                return loadToneCurveFilter(context, R.raw.filter_vn1);
            }
            case VN2: {
                return loadToneCurveFilter(context, R.raw.filter_vn2);
            }
            case VN3: {
                return loadToneCurveFilter(context, R.raw.filter_vn3);
            }
            case VN4: {
                return loadToneCurveFilter(context, R.raw.filter_vn4);
            }
            case VN5: {
                GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                // Same pattern as BT6 with a different table image. The drawable is decoded afresh
                // on every call.
                lookupFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return lookupFilter;
            }
            case VN6: {
                // VN6 returns a single GPUImageFilter rather than a list. With intensity it is
                // wrapped alongside the opacity step like any other non-group result.
                return new GPUImageFilter();
            }
            case CT1: {
                // GPUImageFilterGroup runs its filters in list order, each one's output feeding
                // the next. This list therefore fixes the pipeline: contrast, saturation,
                // brightness, per-channel RGB gains, vignette, hue, white balance. Most group
                // presets below keep this order, some with a levels step inserted after
                // brightness.
                List<GPUImageFilter> filters = new LinkedList<>();
                // In GPUImage, contrast 1.0, saturation 1.0, brightness 0.0 and RGB gains of 1.0
                // leave the image unchanged. Here contrast is raised to 1.6, saturation cut to
                // 0.56, and brightness lowered by 0.07.
                filters.add(new GPUImageContrastFilter(1.6f));
                filters.add(new GPUImageSaturationFilter(0.56f));
                filters.add(new GPUImageBrightnessFilter(-0.07f));
                filters.add(new GPUImageRGBFilter(0.78f, 0.85f, 0.92f));
                filters.add(new VignetteFilter(0.92f));
                // Hue 0 rotates nothing, so in CT1 this step leaves colours as they are. The white
                // balance after it uses temperature 6402.66, away from the library's neutral 5000,
                // with tint 0.
                filters.add(new GPUImageHueFilter(0f));
                filters.add(new GPUImageWhiteBalanceFilter(6402.66f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case CT2: {
                List<GPUImageFilter> filters = new LinkedList<>();
                // All three RGB gains are above 1, rising from red 1.08 to blue 1.39, so blue is
                // lifted most.
                filters.add(new GPUImageContrastFilter(1.33f));
                filters.add(new GPUImageSaturationFilter(0.91f));
                filters.add(new GPUImageBrightnessFilter(-0.06f));
                filters.add(new GPUImageRGBFilter(1.08f, 1.23f, 1.39f));
                filters.add(new VignetteFilter(0f));
                filters.add(new GPUImageHueFilter(0f));
                filters.add(new GPUImageWhiteBalanceFilter(5319.1f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case CT3: {
                List<GPUImageFilter> filters = new LinkedList<>();
                // Contrast 0.72 is below the neutral 1.0, so CT3 flattens tones while saturation
                // 1.1 slightly boosts colour.
                filters.add(new GPUImageContrastFilter(0.72f));
                filters.add(new GPUImageSaturationFilter(1.1f));
                filters.add(new GPUImageBrightnessFilter(0.03f));
                filters.add(new GPUImageRGBFilter(0.99f, 0.99f, 1f));
                filters.add(new VignetteFilter(0f));
                filters.add(new GPUImageHueFilter(0f));
                filters.add(new GPUImageWhiteBalanceFilter(4629.12f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case CT4: {
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageContrastFilter(0.87f));
                filters.add(new GPUImageSaturationFilter(1.05f));
                filters.add(new GPUImageBrightnessFilter(-0.07f));
                // Green gets the largest gain, 1.29, against 1.14 for red and 1.16 for blue.
                filters.add(new GPUImageRGBFilter(1.14f, 1.29f, 1.16f));
                filters.add(new VignetteFilter(0.05f));
                filters.add(new GPUImageHueFilter(0f));
                filters.add(new GPUImageWhiteBalanceFilter(4963.3f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case CT5: {
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageContrastFilter(2.0f));
                filters.add(new GPUImageSaturationFilter(1.05f));
                filters.add(new GPUImageBrightnessFilter(0.09f));
                // Only the red curve is set in this preset. The green and blue curves keep
                // whatever a new GPUImageLevelsFilter starts with.
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                // The three arguments are the channel's input minimum, mid and maximum. A minimum
                // of 0.11 with mid and max at 1 maps red input at or below 0.11 to zero.
                levels.setRedMin(0.11f, 1f, 1f);
                filters.add(levels);
                filters.add(new GPUImageRGBFilter(1.26f, 1f, 1.02f));
                filters.add(new VignetteFilter(0f));
                // GPUImageHueFilter reduces the hue modulo 360 before use. 360 degrees is
                // therefore a full turn and behaves like 0.
                filters.add(new GPUImageHueFilter(360f));
                filters.add(new GPUImageWhiteBalanceFilter(5002.3f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case CT6: {
                // CT6 is a single custom filter, not a group. With intensity it is wrapped
                // together with the opacity step rather than extended.
                return new CrossProcessFilter();
            }
            case AR1: {
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageContrastFilter(0.7f));
                filters.add(new GPUImageSaturationFilter(1.2f));
                filters.add(new GPUImageBrightnessFilter(0.13f));
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                levels.setRedMin(0.15f, 1f, 1f);
                levels.setGreenMin(0.15f, 1f, 1f);
                // All three channels get the same input minimum of 0.15, so the dark cut-off is
                // equal across red, green and blue.
                levels.setBlueMin(0.15f, 1f, 1f);
                filters.add(levels);
                // Blue gain 1.28 against red 0.78 tilts the result toward blue.
                filters.add(new GPUImageRGBFilter(0.78f, 0.95f, 1.28f));
                filters.add(new VignetteFilter(0.5f));
                filters.add(new GPUImageHueFilter(360f));
                filters.add(new GPUImageWhiteBalanceFilter(4700f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case AR2: {
                List<GPUImageFilter> filters = new LinkedList<>();
                // AR2 uses a shorter list than the other presets, with hue placed ahead of
                // contrast and brightness. Moving hue later changes the order of the list handed
                // to GPUImageFilterGroup.
                filters.add(new GPUImageHueFilter(126f));
                filters.add(new GPUImageContrastFilter(1.35f));
                filters.add(new GPUImageBrightnessFilter(0.09f));
                return new GPUImageFilterGroup(filters);
            }
            case AR3: {
                List<GPUImageFilter> filters = new LinkedList<>();
                // AR3 matches CT5 step for step except for contrast 0.2 here and the extra green
                // minimum of 0.37 below. Blue levels keep their defaults in both.
                filters.add(new GPUImageContrastFilter(0.2f));
                filters.add(new GPUImageSaturationFilter(1.05f));
                filters.add(new GPUImageBrightnessFilter(0.09f));
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                levels.setRedMin(0.11f, 1f, 1f);
                levels.setGreenMin(0.37f, 1f, 1f);
                filters.add(levels);
                filters.add(new GPUImageRGBFilter(1.26f, 1f, 1.02f));
                filters.add(new VignetteFilter(0f));
                filters.add(new GPUImageHueFilter(360f));
                filters.add(new GPUImageWhiteBalanceFilter(5002.3f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case AR4: {
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageContrastFilter(0.4f));
                filters.add(new GPUImageSaturationFilter(0.98f));
                filters.add(new GPUImageBrightnessFilter(-0.01f));
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                levels.setRedMin(0.58f, 1f, 1f);
                levels.setGreenMin(0.50f, 1f, 1f);
                levels.setBlueMin(0.45f, 1f, 1f);
                filters.add(levels);
                // Every gain is below 1, scaling red to 64%, green to 36% and blue to 21% of their
                // values.
                filters.add(new GPUImageRGBFilter(0.64f, 0.36f, 0.21f));
                filters.add(new VignetteFilter(2.0f));
                // 359.15 degrees is 0.85 short of a full turn, so this is a rotation of -0.85
                // degrees.
                filters.add(new GPUImageHueFilter(359.15f));
                filters.add(new GPUImageWhiteBalanceFilter(5002.3f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case AR5: {
                // AR5 is a single pixelation filter whose only setting is a pixel size of 10. Like
                // the other single filters, it is wrapped when intensity applies.
                GPUImagePixelationFilter pixelateFilter = new GPUImagePixelationFilter();
                pixelateFilter.setPixel(10f);
                return pixelateFilter;
            }
            case AR6: {
                // AR6 is a single library sketch filter with no settings changed from its
                // defaults.
                return new GPUImageSketchFilter();
            }
            case HW1: {
                List<GPUImageFilter> filters = new LinkedList<>();
                // Like AR2, HW1 is a three-step group with hue first. Java's remainder keeps -20
                // negative, so the hue turns the opposite way to AR2's 126.
                filters.add(new GPUImageHueFilter(-20f));
                filters.add(new GPUImageContrastFilter(1.07f));
                filters.add(new GPUImageBrightnessFilter(0.17f));
                return new GPUImageFilterGroup(filters);
            }
            case HW2: {
                return loadToneCurveFilter(context, R.raw.filter_hw2);
            }
            case HW3: {
                List<GPUImageFilter> filters = new LinkedList<>();
                // Brightness 0, hue 0 and white balance 5000 with tint 0 are all library-neutral
                // values. The changes here therefore come from contrast 2.0, saturation 0.93, the
                // RGB gains and the vignette step.
                filters.add(new GPUImageContrastFilter(2.0f));
                filters.add(new GPUImageSaturationFilter(0.93f));
                filters.add(new GPUImageBrightnessFilter(0.0f));
                filters.add(new GPUImageRGBFilter(1.1f, 1.14f, 1.21f));
                filters.add(new VignetteFilter(0.0f));
                filters.add(new GPUImageHueFilter(0.0f));
                filters.add(new GPUImageWhiteBalanceFilter(5000f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case HW4: {
                List<GPUImageFilter> filters = new LinkedList<>();
                // HW4 has the same layout as HW3 with the same contrast of 2.0. Only saturation,
                // brightness and the RGB gains differ.
                filters.add(new GPUImageContrastFilter(2.0f));
                filters.add(new GPUImageSaturationFilter(1.2f));
                filters.add(new GPUImageBrightnessFilter(0.1f));
                filters.add(new GPUImageRGBFilter(0.92f, 0.95f, 1.04f));
                filters.add(new VignetteFilter(0.0f));
                filters.add(new GPUImageHueFilter(0f));
                filters.add(new GPUImageWhiteBalanceFilter(5000f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case HW5: {
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageContrastFilter(2.0f));
                filters.add(new GPUImageSaturationFilter(1.05F));
                filters.add(new GPUImageBrightnessFilter(0.09f));
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                // HW5 repeats CT5 step for step except for this red input minimum, which is 0.44
                // here against 0.11 there.
                levels.setRedMin(0.44f, 1f, 1f);
                filters.add(levels);
                filters.add(new GPUImageRGBFilter(1.26f, 1f, 1.02f));
                filters.add(new VignetteFilter(0f));
                filters.add(new GPUImageHueFilter(360f));
                filters.add(new GPUImageWhiteBalanceFilter(5002.3f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case HW6: {
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageContrastFilter(1.58f));
                filters.add(new GPUImageSaturationFilter(1.03F));
                filters.add(new GPUImageBrightnessFilter(0.02f));
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                levels.setRedMin(0.20f, 1f, 1f);
                levels.setGreenMin(0.05f, 1f, 1f);
                filters.add(levels);
                filters.add(new GPUImageRGBFilter(1.15f, 1f, 1.01f));
                filters.add(new VignetteFilter(0f));
                // HW6, SN2 and SN3 share hue 355.72, which is a rotation of 4.28 degrees backward.
                filters.add(new GPUImageHueFilter(355.72f));
                filters.add(new GPUImageWhiteBalanceFilter(5002.3f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case SN1: {
                return loadToneCurveFilter(context, R.raw.filter_sn1);
            }
            case SN2: {
                List<GPUImageFilter> filters = new LinkedList<>();
                // SN2 and SN3 share this layout. They differ only in contrast (1.08 vs 1.35),
                // saturation (1.14 vs 1.05), brightness (0.14 vs 0.15), red minimum (0.34 vs 0.49)
                // and red gain (1.29 vs 1.30).
                filters.add(new GPUImageContrastFilter(1.08f));
                filters.add(new GPUImageSaturationFilter(1.14f));
                filters.add(new GPUImageBrightnessFilter(0.14f));
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                levels.setRedMin(0.34f, 1f, 1f);
                levels.setGreenMin(0.05f, 1f, 1f);
                filters.add(levels);
                filters.add(new GPUImageRGBFilter(1.29f, 1f, 1.01f));
                filters.add(new VignetteFilter(0f));
                filters.add(new GPUImageHueFilter(355.72f));
                filters.add(new GPUImageWhiteBalanceFilter(5000f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case SN3: {
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageContrastFilter(1.35f));
                filters.add(new GPUImageSaturationFilter(1.05f));
                filters.add(new GPUImageBrightnessFilter(0.15f));
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                levels.setRedMin(0.49f, 1f, 1f);
                levels.setGreenMin(0.05f, 1f, 1f);
                filters.add(levels);
                filters.add(new GPUImageRGBFilter(1.30f, 1f, 1.01f));
                filters.add(new VignetteFilter(0f));
                filters.add(new GPUImageHueFilter(355.72f));
                filters.add(new GPUImageWhiteBalanceFilter(5000f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case SN4: {
                List<GPUImageFilter> filters = new LinkedList<>();
                // Contrast 1.0 is neutral, so SN4 leaves contrast alone and relies on saturation
                // 1.19, the levels and a red gain of 1.40.
                filters.add(new GPUImageContrastFilter(1.0f));
                filters.add(new GPUImageSaturationFilter(1.19f));
                filters.add(new GPUImageBrightnessFilter(-0.01f));
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                levels.setRedMin(0.18f, 1f, 1f);
                levels.setGreenMin(0.01f, 1f, 1f);
                filters.add(levels);
                filters.add(new GPUImageRGBFilter(1.40f, 1.02f, 1.04f));
                filters.add(new VignetteFilter(0f));
                filters.add(new GPUImageHueFilter(0f));
                filters.add(new GPUImageWhiteBalanceFilter(5000f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case SN5: {
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageContrastFilter(1.32f));
                filters.add(new GPUImageSaturationFilter(1.19f));
                filters.add(new GPUImageBrightnessFilter(0.01f));
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                levels.setRedMin(0.03f, 1f, 1f);
                // Red and blue input minimums are raised, while green levels keep their defaults.
                levels.setBlueMin(0.17f, 1f, 1f);
                filters.add(levels);
                filters.add(new GPUImageRGBFilter(1.45f, 1.01f, 1.01f));
                filters.add(new VignetteFilter(0f));
                filters.add(new GPUImageHueFilter(0f));
                filters.add(new GPUImageWhiteBalanceFilter(5000f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            case SN6: {
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(new GPUImageContrastFilter(1.13f));
                filters.add(new GPUImageSaturationFilter(1.04f));
                filters.add(new GPUImageBrightnessFilter(0.00f));
                GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
                // Red levels keep their defaults here and only the green and blue minimums change.
                // Brightness 0.00 is neutral.
                levels.setGreenMin(0.05f, 1f, 1f);
                levels.setBlueMin(0.15f, 1f, 1f);
                filters.add(levels);
                filters.add(new GPUImageRGBFilter(1.25f, 1f, 0.85f));
                filters.add(new VignetteFilter(0f));
                filters.add(new GPUImageHueFilter(0f));
                filters.add(new GPUImageWhiteBalanceFilter(5000f, 0f));
                return new GPUImageFilterGroup(filters);
            }
            // Effects with no case above fall through to a GPUImageFilter instead of failing. A
            // FilterEffect constant added without a case here still returns a filter, never null.
            default: {
                return new GPUImageFilter();
            }
        }
    }

    /**
     * Returns createFilter's result, extended with a blend against the given bitmap when the
     * effect supports intensity. For effects whose hasIntensity is false, both the bitmap and the
     * intensity are ignored.
     */
    @NotNull
    public final GPUImageFilter createFilterWithIntensity(@NotNull Context context, @NotNull Bitmap bitmap, @NotNull FilterEffect filter, float intensity) {
        GPUImageFilter result = createFilter(context, filter);
        if (filter.hasIntensity()) {
            // Intensity is inverted before it reaches the blend filter, and it is not clamped. An
            // intensity of 0.8 gives 0.2, 0 gives 1, and 1.2 gives -0.2. The variable is typed as
            // a two-input filter, so the blend filter receives the caller's bitmap through setBitmap.
            GPUImageTwoInputFilter opacityFilter = new GPUImageAlphaBlendFilter(1f - intensity);
            // GPUImageAlphaBlendFilter mixes its second input over the first by the mix value,
            // weighted by the second input's alpha. With 1 - intensity, intensity 1 shows only the
            // filtered image, and intensity 0.8 blends 20% of the bitmap where it is opaque.
            opacityFilter.setBitmap(bitmap);
            // When createFilter already returned a group, the opacity step is passed to that same
            // object through addFilter. No new group is built here, and the returned object is the
            // one createFilter made.
            if (result instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup filterGroup = (GPUImageFilterGroup) result;
                // addFilter mutates the group createFilter has just built. Because createFilter
                // constructs a new group on every call, no earlier caller holds this object.
                filterGroup.addFilter(opacityFilter);
            } else {
                // Any other result is wrapped in a new list with the original filter first and the
                // opacity step second. Swapping the two adds changes the order of the list handed
                // to GPUImageFilterGroup.
                List<GPUImageFilter> filters = new LinkedList<>();
                filters.add(result);
                filters.add(opacityFilter);
                // The blend sits last, so its first input is the output of the original filter and
                // its second is the bitmap.
                result = new GPUImageFilterGroup(filters);
            }
        }
        // Without intensity this is exactly createFilter's result. With intensity it is always a
        // GPUImageFilterGroup whose last step is the blend.
        return result;
    }

    /**
     * Private, so INSTANCE remains the only instance.
     */
    private FilterFactory() {}

}

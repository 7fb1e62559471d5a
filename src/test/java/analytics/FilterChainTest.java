/*
 * Runs FilterFactory and the GIF code under Robolectric with native graphics. The chain test
 * builds a filter for each FilterEffect and checks the shape of three chains. The strength test
 * checks that an intensity below full appends an alpha blend holding the original bitmap, except
 * for ORIGINAL. The GIF test writes two solid frames with GifFrameWriter and reads them back with
 * GifDecoder.
 */
package analytics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import app.effect.FilterEffect;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The editor's filter chains as handed to GPUImage, and the GIF reading the editor rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterChainTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void everyFilterBuildsItsChainFromItsDataFiles() {
        // Each effect's name is the failure message, so a missing data file points at its effect.
        for (FilterEffect effect : FilterEffect.values()) {
            assertNotNull(effect.name(), FilterFactory.INSTANCE.createFilter(context, effect));
        }
        assertTrue(FilterFactory.INSTANCE.createFilter(context, FilterEffect.BT1) instanceof GPUImageToneCurveFilter);
        assertNotNull(((GPUImageLookupFilter) FilterFactory.INSTANCE.createFilter(context, FilterEffect.BT6)).getBitmap());
        // CT1 is a group of seven filters; the strength test expects its blend at index 7, after
        // these.
        assertEquals(7, ((GPUImageFilterGroup) FilterFactory.INSTANCE.createFilter(context, FilterEffect.CT1)).getFilters().size());
    }

    @Test
    public void strengthBlendsTheOriginalBackIntoTheChain() {
        Bitmap original = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        GPUImageFilterGroup group = (GPUImageFilterGroup) FilterFactory.INSTANCE.createFilterWithIntensity(context, original, FilterEffect.CT1, 0.3f);
        assertEquals(8, group.getFilters().size());
        GPUImageAlphaBlendFilter blend = (GPUImageAlphaBlendFilter) group.getFilters().get(7);
        // The blend must hold the very bitmap passed in, not a copy.
        assertSame(original, blend.getBitmap());

        GPUImageFilterGroup wrapped = (GPUImageFilterGroup) FilterFactory.INSTANCE.createFilterWithIntensity(context, original, FilterEffect.BT1, 0.3f);
        // A single-filter effect such as BT1 is wrapped in a two-filter group: the filter, then
        // the blend.
        assertTrue(wrapped.getFilters().get(0) instanceof GPUImageToneCurveFilter);
        assertTrue(wrapped.getFilters().get(1) instanceof GPUImageAlphaBlendFilter);

        GPUImageFilter plain = FilterFactory.INSTANCE.createFilterWithIntensity(context, original, FilterEffect.ORIGINAL, 0.3f);
        // ORIGINAL gets no blend and stays the plain base filter class.
        assertEquals(GPUImageFilter.class, plain.getClass());
    }

    @Test
    public void gifDecoderReadsFramesAndDelaysAndRefusesOtherData() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifFrameWriter writer = new GifFrameWriter();
        writer.start(out);
        writer.setDelay(120);
        int[] colors = {Color.RED, Color.GREEN};
        for (int color : colors) {
            Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            frame.eraseColor(color);
            writer.addFrame(frame);
        }
        writer.finish();

        GifDecoder decoder = new GifDecoder();
        // load returns 0 for data it reads and a nonzero status otherwise, as the last assertion
        // checks.
        assertEquals(0, decoder.load(out.toByteArray()));
        assertEquals(2, decoder.getFrameCount());
        for (int i = 0; i < 2; i++) {
            // advance comes before getCurrentFrame, so the first call moves onto frame 0.
            decoder.advance();
            Bitmap frame = decoder.getCurrentFrame();
            assertEquals(8, frame.getWidth());
            int pixel = frame.getPixel(4, 3);
            // Colours are compared within 16 per channel, since the GIF palette need not hold the
            // exact colour.
            assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - Color.red(colors[i])) < 16
                    && Math.abs(Color.green(pixel) - Color.green(colors[i])) < 16);
            assertEquals(120, decoder.getDelay(i));
        }

        assertNotEquals(0, new GifDecoder().load("not a gif".getBytes()));
    }
}

/*
 * Checks GIF export end to end and the writer's colour palette under Robolectric. The export test
 * hands three solid frames to ExportController with a boomerang clip, waits for the finish
 * callback while idling the main looper, then parses the written file for frame count, size and
 * first colour. GPUImage is shadowed to copy bitmaps. The palette test writes a many-coloured
 * gradient and bounds how far decoded pixels drift from it.
 */
package analytics;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import app.effect.BitmapHolder;
import app.effect.Clip;
import app.effect.ExportType;
import app.effect.PlayDirection;

import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * GPUImage comes from a library, so its package is instrumented for the shadow below to take
 * effect.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GifExportTest.ShadowGPUImage.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class GifExportTest {
    /** GPUImage renders with OpenGL, which Robolectric does not run: here the filter pass hands back a copy. */
    @Implements(GPUImage.class)
    public static class ShadowGPUImage {
        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    @Test
    public void exportsBoomerangGif() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        // Reports OpenGL ES 2 support to the shadowed ActivityManager, as GPUImage needs it.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        ArrayList<BitmapHolder> frames = new ArrayList<>();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(colors[i]);
            // Each holder takes its frame index.
            BitmapHolder holder = new BitmapHolder(i);
            holder.setBitmap(bitmap);
            frames.add(holder);
        }
        Clip clip = new Clip();
        clip.setSize(300, 200);
        // With end frame 2 the clip covers frames 0, 1 and 2.
        clip.setEndFrame(2);
        clip.setFrameDuration(100);
        clip.setDirection(PlayDirection.BOOMERANG);
        // A one-slot array lets the callback hand the file back to the test.
        File[] result = new File[1];
        ExportController controller = new ExportController(activity);
        controller.setListener(new ExportController.ExportListener() {
            public void onProgress(int progress) {
            }

            public void onFinished(File file) {
                result[0] = file;
            }

            public void onCancel() {
            }

            public void onMessage(String message) {
            }
        });

        controller.export(ExportType.GIF_HIGH, frames, clip);
        // Polls up to 200 times at 50ms, about 10 seconds, idling the main looper each pass so
        // callbacks posted there can run.
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertNotNull(result[0]);
        assertFalse(controller.isExporting());
        byte[] gif = Files.readAllBytes(result[0].toPath());
        // Glide's header parser counts frames and reads the size without decoding pixels.
        GifHeader header = new GifHeaderParser().setData(gif).parseHeader();
        // Boomerang over frames 0..2 plays 0, 1, 2, 1
        assertEquals(4, header.getNumFrames());
        assertEquals(300, header.getWidth());
        assertEquals(200, header.getHeight());
        // BitmapFactory decodes the first frame; a solid red frame must come back exact.
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(gif, 0, gif.length).getPixel(10, 10));
    }

    @Test
    public void palettesManyColoursClosely() throws Exception {
        Bitmap frame = Bitmap.createBitmap(128, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 128; x++) {
                // Red runs 0 to 254 across, green 0 to 252 down and blue 255 down to 1, so the
                // 8192 pixels hold far more colours than one palette.
                frame.setPixel(x, y, Color.rgb(x * 2, y * 4, 255 - x * 2));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GifFrameWriter writer = new GifFrameWriter();
        writer.start(out);
        writer.setQuality(5);
        writer.addFrame(frame);
        writer.finish();

        byte[] gif = out.toByteArray();
        Bitmap decoded = BitmapFactory.decodeByteArray(gif, 0, gif.length);
        // Samples every fifth column of every third row.
        for (int y = 0; y < 64; y += 3) {
            for (int x = 0; x < 128; x += 5) {
                int a = frame.getPixel(x, y);
                int b = decoded.getPixel(x, y);
                int error = Math.max(Math.abs(Color.red(a) - Color.red(b)), Math.max(Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b))));
                // No channel of a sample may be more than 24 off the source.
                assertTrue("pixel " + x + "," + y + " off by " + error, error <= 24);
            }
        }
    }
}

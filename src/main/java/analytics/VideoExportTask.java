/*
 * Runs as an AsyncTask. doInBackground builds the frames and the frame file off the main thread,
 * and publishProgress reports each written frame. onPostExecute, on the main thread, either
 * reports an error or starts the encode. The task is also the ImageSource passed to
 * YuvFrameWriter.open, and getSize returns the size chosen just before the session opens, so size
 * must be set before open. frameCount is stored before the first publishProgress, because
 * onProgressUpdate turns the frame number into a percentage of it.
 */
package analytics;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import app.effect.Clip;
import app.effect.Dimensions;
import app.effect.ExportType;
import app.effect.Resolution;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import image.Frame;
import me.imgbase.imgplay.android.R;
import pipeline.Format;
import pipeline.FrameSinkSession;
import pipeline.ImageSource;
import yuv.YuvFrameWriter;

/**
 * Renders the clip's frames for a video export the way GifExportTask does for a GIF (rotate and
 * crop, scale, flatten onto black, filter, overlay, watermark), fitted in 1280x720 (VIDEO_HIGH) or
 * 640x360 (VIDEO_LOW), into a YUV4MPEG2 frame file in the cache folder; then hands that file to
 * ExportController.exportVideo, which encodes the MP4 and deletes the file after success.
 */
public final class VideoExportTask extends AsyncTask<Void, Integer, File> implements ImageSource {
    private final ExportController controller;
    private final ArrayList frameList;
    private final Clip state;
    private final ExportType exportType;
    private final int videoRepeat;
    /**
     * Null until doInBackground picks the output size.
     */
    private Dimensions size;
    private int frameCount;

    public VideoExportTask(ExportController controller, ArrayList frameList, Clip state, ExportType exportType, int videoRepeat) {
        this.controller = controller;
        this.frameList = frameList;
        this.state = state;
        this.exportType = exportType;
        this.videoRepeat = videoRepeat;
    }

    @Override
    public Dimensions getSize() {
        return size;
    }

    @Override
    protected File doInBackground(Void... params) {
        ArrayList frames = controller.collectFrames(frameList, state);
        frameCount = frames.size();
        Resolution cap = exportType == ExportType.VIDEO_HIGH ? Resolution.HD : Resolution.NHD;
        int width = state.getSize().getWidth();
        int height = state.getSize().getHeight();
        // Portrait frames get the cap turned on its side
        int maxWidth = width >= height ? cap.getWidth() : cap.getHeight();
        int maxHeight = width >= height ? cap.getHeight() : cap.getWidth();
        // Clips already inside the limits keep their size; only larger ones are fitted.
        if (width > maxWidth || height > maxHeight) {
            Dimensions fit = AppUtils.INSTANCE.computeFitSize(width, height, maxWidth, maxHeight);
            width = fit.getWidth();
            height = fit.getHeight();
        }
        // 4:2:0 frames and the video encoders want sides in multiples of 16
        width = Math.max(16, width / 16 * 16);
        height = Math.max(16, height / 16 * 16);
        size = new Dimensions(width, height);

        File frameFile = new File(controller.getContext().getCacheDir(), controller.generateFileName(".y4m"));
        try (FileOutputStream output = new FileOutputStream(frameFile)) {
            // Opened only after size is set, since the session receives this task as its
            // ImageSource.
            FrameSinkSession session = new YuvFrameWriter(output.getChannel()).open(Format.YUV420, this);
            int progress = 0;
            for (Object frame : frames) {
                Bitmap fragment = (Bitmap) frame;
                Bitmap rotatedBitmap = AppUtils.INSTANCE.rotateBitmap(fragment, state);
                Bitmap scaledBitmap = AppUtils.INSTANCE.scaleTo(rotatedBitmap, width, height);
                // The source frame stays with the frames list; only a rotated copy made here is
                // recycled. Each intermediate bitmap is recycled once the next one exists, so a
                // frame holds only a few full-size bitmaps at a time.
                if (rotatedBitmap != fragment) {
                    rotatedBitmap.recycle();
                }
                Bitmap flatBitmap = AppUtils.INSTANCE.flattenOnBlack(scaledBitmap, Bitmap.Config.ARGB_8888);
                scaledBitmap.recycle();
                Bitmap videoBitmap = controller.applyFilter(flatBitmap, state.getFilter(), state.getFilterIntensity());
                flatBitmap.recycle();
                controller.drawOverlay(videoBitmap);
                controller.drawWatermark(videoBitmap);
                session.writeFrame(new Frame(ByteBuffer.wrap(toYuv420(videoBitmap))));
                videoBitmap.recycle();
                // Progress is published before the cancel check, so a cancelled task still writes
                // and reports the frame it was on, then finishes the session.
                publishProgress(++progress);
                if (isCancelled()) {
                    break;
                }
            }
            session.finish();
        } catch (IOException e) {
            // A partial frame file is deleted, and the null result tells onPostExecute to report
            // the error.
            e.printStackTrace();
            frameFile.delete();
            return null;
        }
        return frameFile;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        ExportController.ExportListener listener = controller.getListener();
        if (listener != null) {
            listener.onProgress(AppUtils.INSTANCE.percent(frameCount, values[0]));
        }
    }

    @Override
    protected void onPostExecute(File frameFile) {
        if (frameFile == null) {
            controller.notifyMessage(controller.getContext().getString(R.string.error_occurred));
            ExportController.resetExporting(controller);
        } else {
            // The frame rate is rounded to a whole number, so 12.5 becomes 13.
            controller.exportVideo(frameFile, Math.round(state.getFps()), videoRepeat);
        }
    }

    /** BT.601 video-range I420: the Y plane, then U and V averaged over 2x2 pixels. */
    private static byte[] toYuv420(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        // The Y plane takes width·height bytes, and U and V a quarter of that each: 640x360 gives
        // 230400 + 57600 + 57600 = 345600 bytes.
        byte[] yuv = new byte[width * height * 3 / 2];
        int uOffset = width * height;
        int vOffset = uOffset + uOffset / 4;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // White (255, 255, 255) gives (56100 + 128) >> 8 = 219, plus 16, which is 235;
                // black gives 16.
                yuv[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
            }
        }
        for (int y = 0; y < height / 2; y++) {
            for (int x = 0; x < width / 2; x++) {
                int r = 0, g = 0, b = 0;
                for (int i = 0; i < 4; i++) {
                    // i walks the 2x2 block: i / 2 picks the row and i % 2 the column.
                    int c = argb[(2 * y + i / 2) * width + 2 * x + i % 2];
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                r /= 4;
                g /= 4;
                b /= 4;
                // Grey gives 128 for both U and V, since each set of weights sums to 0.
                yuv[uOffset + y * (width / 2) + x] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                yuv[vOffset + y * (width / 2) + x] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
            }
        }
        return yuv;
    }
}

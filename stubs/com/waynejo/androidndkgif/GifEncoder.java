// Stand-in for androidndkgif's GifEncoder (its native library is not served here): it writes a real,
// looping GIF file, frame by frame, through the app's own GIF writer (analytics.GifFrameWriter).
// Both encoding types write the same way.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import analytics.GifFrameWriter;

public class GifEncoder {
    private static final String TAG = "GifEncoder";

    private final GifFrameWriter writer = new GifFrameWriter();
    private OutputStream out;
    private int width;
    private int height;

    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST,
        ENCODING_TYPE_FAST
    }

    /** Opens the file at path for a GIF of width x height that loops forever. */
    public boolean init(int width, int height, String path, EncodingType type) throws FileNotFoundException {
        this.width = width;
        this.height = height;
        this.out = new BufferedOutputStream(new FileOutputStream(path));
        try {
            writer.start(out);
            writer.setRepeat(0);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot write " + path, e);
            return false;
        }
    }

    /** Adds the bitmap (scaled to the GIF's size when it differs) as a frame shown for delayMs. */
    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        Bitmap frame = bitmap.getWidth() == width && bitmap.getHeight() == height
                ? bitmap : Bitmap.createScaledBitmap(bitmap, width, height, true);
        try {
            writer.setDelay(delayMs);
            writer.addFrame(frame);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot write a frame", e);
            return false;
        } finally {
            if (frame != bitmap) {
                frame.recycle();
            }
        }
    }

    public void close() {
        if (out == null) {
            return;
        }
        try {
            writer.finish();
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot finish the file", e);
        }
        out = null;
    }
}

// Stand-in for androidndkgif's GifEncoder (its native library is not served here): it writes a real,
// looping GIF89a file, frame by frame, with a fixed 256-colour palette (3 bits red, 3 green, 2 blue).
// The pixel data is stored with a clear code every 250 codes, so the LZW codes stay 9 bits wide: a valid
// stream without a compression table. Both encoding types write the same way.
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class GifEncoder {
    private static final String TAG = "GifEncoder";
    private static final int CLEAR = 256;
    private static final int END = 257;
    private static final int CODES_PER_CLEAR = 250;

    private OutputStream out;
    private int width;
    private int height;

    public enum EncodingType {
        ENCODING_TYPE_SIMPLE_FAST,
        ENCODING_TYPE_FAST
    }

    /** Opens the file at path and writes the GIF header for frames of width x height. */
    public boolean init(int width, int height, String path, EncodingType type) throws FileNotFoundException {
        this.width = width;
        this.height = height;
        this.out = new BufferedOutputStream(new FileOutputStream(path));
        try {
            out.write("GIF89a".getBytes("US-ASCII"));
            writeShort(width);
            writeShort(height);
            out.write(0xF7); // global colour table of 256 entries
            out.write(0);
            out.write(0);
            for (int i = 0; i < 256; i++) {
                out.write(((i >> 5) & 7) * 255 / 7);
                out.write(((i >> 2) & 7) * 255 / 7);
                out.write((i & 3) * 255 / 3);
            }
            out.write(new byte[]{0x21, (byte) 0xFF, 0x0B});
            out.write("NETSCAPE2.0".getBytes("US-ASCII"));
            out.write(new byte[]{3, 1, 0, 0, 0}); // loop forever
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
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        if (frame != bitmap) {
            frame.recycle();
        }
        try {
            int delay = Math.round(delayMs / 10f);
            out.write(new byte[]{0x21, (byte) 0xF9, 4, 0});
            writeShort(delay);
            out.write(new byte[]{0, 0});
            out.write(0x2C);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            out.write(0);
            out.write(8); // LZW minimum code size
            writeImageData(pixels);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "cannot write a frame", e);
            return false;
        }
    }

    public void close() {
        if (out == null) {
            return;
        }
        try {
            out.write(0x3B);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "cannot finish the file", e);
        }
        out = null;
    }

    private void writeImageData(int[] pixels) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream(pixels.length * 9 / 8 + 16);
        int bits = 0;
        int bitCount = 0;
        for (int i = 0; i <= pixels.length; i++) {
            int code;
            int codes = 1;
            if (i == pixels.length) {
                code = END;
            } else {
                int c = pixels[i];
                code = ((c >> 16) & 0xE0) | (((c >> 8) & 0xE0) >> 3) | ((c & 0xC0) >> 6);
                if (i % CODES_PER_CLEAR == 0) {
                    code = (code << 9) | CLEAR; // a clear code, then the pixel
                    codes = 2;
                }
            }
            bits |= code << bitCount;
            bitCount += 9 * codes;
            while (bitCount >= 8) {
                data.write(bits & 0xFF);
                bits >>>= 8;
                bitCount -= 8;
            }
        }
        if (bitCount > 0) {
            data.write(bits & 0xFF);
        }
        byte[] bytes = data.toByteArray();
        for (int start = 0; start < bytes.length; start += 255) {
            int length = Math.min(255, bytes.length - start);
            out.write(length);
            out.write(bytes, start, length);
        }
        out.write(0);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >> 8) & 0xFF);
    }
}

/*
 * Writes an animated GIF byte by byte to the caller's stream. Calls must come in the order start,
 * then addFrame once per frame, then finish. setFrameRate, setDelay and setQuality act on frames
 * added after them, and setRepeat takes effect only if called before the first frame. addFrame
 * reads the bitmap's pixels, and quantize builds a palette and one index per pixel, reusing the
 * histogram arrays from frame to frame. addFrame then writes the frame's header blocks and hands
 * the indices to GifLzwEncoder. The first frame's palette becomes the global colour table, and
 * each later frame carries its own as a local table.
 */
package analytics;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * The app's own animated GIF writer (GIF89a). Each added frame gets its own palette of up to 256
 * colours (median cut over a 15-bit colour histogram) and the delay of setFrameRate / setDelay;
 * setRepeat(0) loops forever. The first frame sets the size, later frames are scaled to it. The
 * LZW stage is GifLzwEncoder.
 */
public class GifFrameWriter {
    private static final int COLORS = 256;
    private static final int COLOR_BITS = 8;

    private OutputStream out;
    private int width;
    private int height;
    // Frame delay in hundredths of a second
    private int delay;
    // Loop count of the NETSCAPE2.0 block; -1 writes none (the GIF plays once)
    private int repeat = -1;
    // Only every sample-th pixel goes into the histogram; 1 is the best palette
    private int sample = 10;
    private boolean firstFrame = true;

    /**
     * A histogram indexed by the 15-bit key: the count of sampled pixels and the channel sums that
     * give each palette entry its mean colour.
     */
    private final int[] counts = new int[1 << 15];
    private final long[] sumR = new long[1 << 15];
    private final long[] sumG = new long[1 << 15];
    private final long[] sumB = new long[1 << 15];
    /**
     * Maps a key to its palette index for the current frame; -1 marks keys not yet assigned.
     */
    private final int[] colorMap = new int[1 << 15];

    public void start(OutputStream os) throws IOException {
        out = os;
        // Resets the first-frame state so the writer can begin a new file after finish.
        firstFrame = true;
        writeString("GIF89a");
    }

    public void setRepeat(int iter) {
        // Negative counts are ignored, so once a count is set the loop block cannot be turned off
        // again.
        if (iter >= 0) {
            repeat = iter;
        }
    }

    public void setFrameRate(float fps) {
        if (fps != 0f) {
            // Rounded to hundredths of a second: 15 fps gives 100 / 15 = 6.67, stored as 7. A rate
            // of 0 leaves the delay unchanged.
            delay = Math.round(100f / fps);
        }
    }

    public void setDelay(int ms) {
        // 33 ms becomes 3.3, written as 3 hundredths; 100 ms becomes 10.
        delay = Math.round(ms / 10.0f);
    }

    public void setQuality(int quality) {
        // Values below 1 become 1, which samples every pixel.
        sample = Math.max(1, quality);
    }

    public void addFrame(Bitmap frame) throws IOException {
        if (firstFrame) {
            width = frame.getWidth();
            height = frame.getHeight();
        }
        Bitmap source = frame;
        // The caller's bitmap is left alone; only a scaled copy made here is recycled once its
        // pixels are read.
        if (frame.getWidth() != width || frame.getHeight() != height) {
            source = Bitmap.createScaledBitmap(frame, width, height, true);
        }
        int[] argb = new int[width * height];
        source.getPixels(argb, 0, width, 0, 0, width, height);
        if (source != frame) {
            source.recycle();
        }
        // Always 256 entries (768 bytes), matching the table size written in the descriptors;
        // entries past the last box stay zero.
        byte[] palette = new byte[COLORS * 3];
        byte[] indexed = new byte[argb.length];
        quantize(argb, palette, indexed);

        // The screen descriptor, global table and loop extension belong once at the head of the
        // file, before the first frame's blocks.
        if (firstFrame) {
            writeScreenDescriptor();
            out.write(palette);
            if (repeat >= 0) {
                writeLoopExtension();
            }
        }
        writeGraphicControl();
        writeImageDescriptor();
        if (!firstFrame) {
            out.write(palette);
        }
        // The indices fit in COLOR_BITS bits, and the encoder receives that value along with the
        // frame size.
        new GifLzwEncoder(width, height, indexed, COLOR_BITS).encodeImage(out);
        firstFrame = false;
    }

    public void finish() throws IOException {
        // The trailer byte ends the GIF. The stream is flushed but not closed; closing it is left
        // to the caller.
        out.write(0x3b);
        out.flush();
    }

    /**
     * Keeps the top five bits of each channel: 0xFF8040 gives R 31, G 16 and B 8, so the key is
     * 31·1024 + 16·32 + 8 = 32264.
     */
    private static int key(int color) {
        return ((color >> 9) & 0x7c00) | ((color >> 6) & 0x03e0) | ((color >> 3) & 0x001f);
    }

    /** Median cut: the box whose widest channel spans most pixels is split at its median. */
    private void quantize(int[] argb, byte[] palette, byte[] indexed) {
        Arrays.fill(counts, 0);
        Arrays.fill(sumR, 0);
        Arrays.fill(sumG, 0);
        Arrays.fill(sumB, 0);
        Arrays.fill(colorMap, -1);
        // With sample 10, pixels 0, 10, 20 and so on are counted. Index 0 is always counted, so a
        // non-empty frame has at least one colour.
        for (int i = 0; i < argb.length; i += sample) {
            int c = argb[i];
            int k = key(c);
            counts[k]++;
            sumR[k] += (c >> 16) & 0xff;
            sumG[k] += (c >> 8) & 0xff;
            sumB[k] += c & 0xff;
        }
        int n = 0;
        for (int count : counts) {
            if (count > 0) {
                n++;
            }
        }
        int[] colors = new int[n];
        int[] scratch = new int[n];
        n = 0;
        // Collected in ascending key order, so colors holds each key that occurs exactly once.
        for (int k = 0; k < counts.length; k++) {
            if (counts[k] > 0) {
                colors[n++] = k;
            }
        }
        int[] start = new int[COLORS];
        int[] end = new int[COLORS];
        long[] score = new long[COLORS];
        int[] channel = new int[COLORS];
        end[0] = n;
        int boxes = 1;
        measure(colors, start[0], end[0], 0, score, channel);
        // Stops at 256 boxes, or when every box scores 0, that is, when each holds fewer than two
        // keys or has no spread.
        while (boxes < COLORS) {
            int best = -1;
            for (int b = 0; b < boxes; b++) {
                if (score[b] > 0 && (best < 0 || score[b] > score[best])) {
                    best = b;
                }
            }
            if (best < 0) {
                break;
            }
            int from = start[best];
            int to = end[best];
            // Channels 0, 1 and 2 (red, green, blue) sit at bits 10, 5 and 0 of the key.
            int shift = 10 - 5 * channel[best];
            // Counting sort of the box's colours by the chosen channel
            int[] bucket = new int[33];
            for (int i = from; i < to; i++) {
                // Each count goes one slot up, so the prefix sums below give each value's first
                // position in the sorted range.
                bucket[((colors[i] >> shift) & 31) + 1]++;
            }
            for (int v = 1; v < 33; v++) {
                bucket[v] += bucket[v - 1];
            }
            for (int i = from; i < to; i++) {
                // A stable scatter into scratch, then a copy back, leaves the box ordered by the
                // chosen channel.
                scratch[from + bucket[(colors[i] >> shift) & 31]++] = colors[i];
            }
            System.arraycopy(scratch, from, colors, from, to - from);
            long total = 0;
            for (int i = from; i < to; i++) {
                total += counts[colors[i]];
            }
            int split = from + 1;
            long acc = 0;
            // Stops at the first key where the running count reaches half the box's pixels. The
            // loop ends before the last key, so split lies between from + 1 and to - 1 and both
            // halves keep at least one key. With counts 5, 1, 1, 3, the first key already reaches
            // 5 of 10, so split is from + 1.
            for (int i = from; i < to - 1; i++) {
                acc += counts[colors[i]];
                split = i + 1;
                if (acc * 2 >= total) {
                    break;
                }
            }
            // The upper half becomes a new box at index boxes, the lower half keeps index best,
            // and both are rescored.
            start[boxes] = split;
            end[boxes] = to;
            end[best] = split;
            measure(colors, from, split, best, score, channel);
            measure(colors, split, to, boxes, score, channel);
            boxes++;
        }
        for (int b = 0; b < boxes; b++) {
            long r = 0, g = 0, bl = 0, count = 0;
            for (int i = start[b]; i < end[b]; i++) {
                int k = colors[i];
                r += sumR[k];
                g += sumG[k];
                bl += sumB[k];
                count += counts[k];
                colorMap[k] = b;
            }
            // The mean of the real sampled 8-bit values, not of the 5-bit keys. count is never 0,
            // because every key in a box was counted at least once.
            palette[b * 3] = (byte) (r / count);
            palette[b * 3 + 1] = (byte) (g / count);
            palette[b * 3 + 2] = (byte) (bl / count);
        }
        // Every pixel is mapped here, whether it was sampled or not.
        for (int i = 0; i < argb.length; i++) {
            int k = key(argb[i]);
            int index = colorMap[k];
            if (index < 0) {
                // A colour the sampling skipped: the nearest palette entry
                index = nearest(palette, boxes, argb[i]);
                // Cached, so later pixels with the same key skip the search.
                colorMap[k] = index;
            }
            indexed[i] = (byte) index;
        }
    }

    private void measure(int[] colors, int from, int to, int box, long[] score, int[] channel) {
        int[] min = {31, 31, 31};
        int[] max = {0, 0, 0};
        long pixels = 0;
        for (int i = from; i < to; i++) {
            for (int ch = 0; ch < 3; ch++) {
                int v = (colors[i] >> (10 - 5 * ch)) & 31;
                min[ch] = Math.min(min[ch], v);
                max[ch] = Math.max(max[ch], v);
            }
            pixels += counts[colors[i]];
        }
        int widest = 0;
        for (int ch = 1; ch < 3; ch++) {
            // The comparison is strict, so on equal spans red wins over green and green over blue.
            if (max[ch] - min[ch] > max[widest] - min[widest]) {
                widest = ch;
            }
        }
        channel[box] = widest;
        // Spread times pixel count, so a wide box of rare colours can lose to a narrower box of
        // common ones. A single-key box cannot be split and scores 0.
        score[box] = to - from < 2 ? 0 : (long) (max[widest] - min[widest]) * pixels;
    }

    private static int nearest(byte[] palette, int size, int color) {
        int r = (color >> 16) & 0xff;
        int g = (color >> 8) & 0xff;
        int b = color & 0xff;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < size; i++) {
            int dr = r - (palette[i * 3] & 0xff);
            int dg = g - (palette[i * 3 + 1] & 0xff);
            int db = b - (palette[i * 3 + 2] & 0xff);
            // Squared RGB distance over the first size entries only; ties keep the lower index.
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        return best;
    }

    private void writeScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        // Global colour table of 2^(7+1) entries, colour resolution 8 bits
        out.write(0x80 | 0x70 | (COLOR_BITS - 1));
        out.write(0); // background colour index
        out.write(0); // pixel aspect ratio
    }

    private void writeLoopExtension() throws IOException {
        // An application extension: introducer, label, block size 11 and identifier, then a 3-byte
        // sub-block (id 1 and the loop count) and the block terminator. A count of 0 loops
        // forever.
        out.write(0x21);
        out.write(0xff);
        out.write(11);
        writeString("NETSCAPE2.0");
        out.write(3);
        out.write(1);
        writeShort(repeat);
        out.write(0);
    }

    private void writeGraphicControl() throws IOException {
        // A graphic control extension: introducer, label and block size 4, then the packed byte,
        // delay, colour index and terminator.
        out.write(0x21);
        out.write(0xf9);
        out.write(4);
        out.write(0); // no disposal, no transparency
        writeShort(delay);
        out.write(0); // transparent colour index (unused)
        out.write(0);
    }

    private void writeImageDescriptor() throws IOException {
        // The image separator, then the frame's position at 0,0 and its size.
        out.write(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        // The first frame uses the global table; later frames bring a local one
        out.write(firstFrame ? 0 : 0x80 | (COLOR_BITS - 1));
    }

    private void writeShort(int value) throws IOException {
        // GIF stores 16-bit fields low byte first, so 300 is written as 44, then 1.
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            // Only the low byte of each char is written, so only ASCII text comes out unchanged.
            out.write((byte) s.charAt(i));
        }
    }
}

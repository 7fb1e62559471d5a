/*
 * exportRepeated starts a thread that runs encode and posts the outcome to the main looper. encode
 * reads the width and height from the file's first line and configures an AVC encoder and an MP4
 * muxer. It then reads the file from the start once per repeat, queuing each frame with a
 * timestamp that keeps rising across repeats; after each frame, drain moves whatever output is
 * ready to the muxer. dequeueInput and drain share the info and track fields, which encode resets
 * on each run. The muxer starts only when the encoder reports its output format, and stops after
 * the end-of-stream buffer has been drained.
 */
package analytics;

import android.content.Context;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Encodes a YUV4MPEG2 frame file (as YuvFrameWriter writes it) into an H.264 MP4 with the
 * platform's encoder (MediaCodec, YUV 4:2:0 input images) and MediaMuxer, on a worker thread. The
 * callback runs on the main thread: onSuccess or onError, then onDone.
 */
public final class VideoExporter {
    private static final long TIMEOUT_US = 10000L;

    private final Context context;
    private Callback callback;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
    /**
     * The muxer track of the current encode; -1 until the encoder's output format arrives.
     */
    private int track = -1;

    public VideoExporter(Context context) {
        this.context = context;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void export(File in, File out, int fps) {
        // A single pass over the frames.
        exportRepeated(in, out, fps, 1);
    }

    /** Plays the frames repeat times in a row. */
    public void exportRepeated(File in, File out, int fps, int repeat) {
        Handler main = new Handler(context.getMainLooper());
        new Thread(() -> {
            boolean success;
            try {
                // Both are raised to at least 1, so a rate of 0 cannot divide the timestamps by
                // zero, and 0 repeats still writes the frames once.
                encode(in, out, Math.max(1, fps), Math.max(1, repeat));
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                // A failed encode leaves no partial MP4 behind.
                out.delete();
                success = false;
            }
            boolean result = success;
            main.post(() -> {
                // callback is read when the posted code runs, not when the export starts, so a
                // callback set or cleared in between is the one used.
                if (callback != null) {
                    if (result) {
                        callback.onSuccess();
                    } else {
                        callback.onError();
                    }
                    callback.onDone();
                }
            });
        }).start();
    }

    private void encode(File in, File out, int fps, int repeat) throws IOException {
        int width = 0;
        int height = 0;
        try (InputStream input = new FileInputStream(in)) {
            // Only fields starting with W or H count: a field W640 gives a width of 640, and other
            // fields are skipped. A header without them leaves the size at 0.
            for (String field : readLine(input).split(" ")) {
                if (field.startsWith("W")) {
                    width = Integer.parseInt(field.substring(1));
                } else if (field.startsWith("H")) {
                    height = Integer.parseInt(field.substring(1));
                }
            }
        }
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        // Four bits per pixel per second: 1280x720 gives 3686400 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        // One key frame per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        MediaMuxer muxer = null;
        track = -1;
        try {
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            // One I420 frame: 1280x720 needs 1382400 bytes.
            byte[] frame = new byte[width * height * 3 / 2];
            long frameIndex = 0;
            for (int r = 0; r < repeat; r++) {
                try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(in)))) {
                    // Skips the header line on every pass.
                    readLine(input);
                    // Each frame is a "FRAME" line, then its Y, U and V planes
                    while (!readLine(input).isEmpty()) {
                        // Throws EOFException if the file ends inside a frame, which fails the
                        // whole export.
                        input.readFully(frame);
                        int index = dequeueInput(codec, muxer);
                        fillImage(codec.getInputImage(index), frame, width, height);
                        // In microseconds: at 15 fps, frame 3 is presented at 3 · 1000000 / 15 =
                        // 200000.
                        codec.queueInputBuffer(index, 0, frame.length, frameIndex++ * 1000000L / fps, 0);
                        // Draining without waiting after each frame keeps the encoder's output
                        // queue from filling up.
                        drain(codec, muxer, false);
                    }
                }
            }
            // The end of the stream is an empty input buffer carrying the end flag and the next
            // timestamp.
            int index = dequeueInput(codec, muxer);
            codec.queueInputBuffer(index, 0, 0, frameIndex * 1000000L / fps, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(codec, muxer, true);
            // Stopped only on success; the release in the finally block runs either way.
            codec.stop();
            muxer.stop();
        } finally {
            codec.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    private int dequeueInput(MediaCodec codec, MediaMuxer muxer) {
        int index;
        // While no input buffer is free, output is drained so the encoder can free one.
        while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            drain(codec, muxer, false);
        }
        return index;
    }

    /** Moves the encoded output to the muxer; at the end of the stream waits for its last buffer. */
    private void drain(MediaCodec codec, MediaMuxer muxer, boolean endOfStream) {
        while (true) {
            // Before the end flag the poll does not wait, so drain returns as soon as nothing is
            // ready. After it, each poll waits up to 10 ms until the last buffer appears.
            int index = codec.dequeueOutputBuffer(info, endOfStream ? TIMEOUT_US : 0L);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Happens once, before the first encoded frame, so the track exists before any
                // sample is written.
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                // The codec config (SPS/PPS) travels in the output format
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && track >= 0) {
                    // Limits the buffer to the valid bytes the codec reported.
                    data.position(info.offset);
                    data.limit(info.offset + info.size);
                    muxer.writeSampleData(track, data, info);
                }
                // Released whether or not it was written, so the codec can reuse it.
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    /** Copies the I420 frame into the codec's input image, whatever its strides. */
    private static void fillImage(Image image, byte[] frame, int width, int height) {
        Image.Plane[] planes = image.getPlanes();
        int offset = 0;
        for (int p = 0; p < 3; p++) {
            // Planes come as Y, U, V, and the chroma planes are half size each way: 320x180 for a
            // 640x360 frame.
            int planeWidth = p == 0 ? width : width / 2;
            int planeHeight = p == 0 ? height : height / 2;
            ByteBuffer buffer = planes[p].getBuffer();
            int rowStride = planes[p].getRowStride();
            int pixelStride = planes[p].getPixelStride();
            for (int y = 0; y < planeHeight; y++) {
                if (pixelStride == 1) {
                    // Packed rows are copied whole from the start of each row, skipping any
                    // padding past planeWidth.
                    buffer.position(y * rowStride);
                    buffer.put(frame, offset, planeWidth);
                    offset += planeWidth;
                } else {
                    for (int x = 0; x < planeWidth; x++) {
                        // For interleaved chroma with pixel stride 2, byte x of row y goes to y ·
                        // rowStride + 2x.
                        buffer.put(y * rowStride + x * pixelStride, frame[offset++]);
                    }
                }
            }
        }
    }

    /** One line without its "\n"; empty at the end of the file. */
    private static String readLine(InputStream input) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // Each byte is taken as a single char, which suits the ASCII header.
        while ((c = input.read()) != -1 && c != '\n') {
            line.append((char) c);
        }
        return line.toString();
    }

    public interface Callback {
        void onSuccess();

        void onDone();

        void onError();
    }
}

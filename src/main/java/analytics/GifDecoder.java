package analytics;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * Reads a GIF's frames one after another; Glide's gifdecoder does the decoding. load gives 0
 * when the data is a readable GIF. Each frame comes as a new bitmap that the caller owns.
 */
public final class GifDecoder {

    /** Plain bitmaps for the decoder: the frames handed out are kept by the caller. */
    private static final class FrameBitmapProvider implements BitmapProvider {
        @NonNull
        @Override
        public Bitmap obtain(int width, int height, @NonNull Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(@NonNull Bitmap bitmap) {
        }

        @NonNull
        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(@NonNull byte[] bytes) {
        }

        @NonNull
        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(@NonNull int[] array) {
        }
    }

    private final StandardGifDecoder decoder = new StandardGifDecoder(new FrameBitmapProvider());

    /** 0 when the data is a GIF that was read; the header's error status otherwise. */
    public int load(byte[] data) {
        GifHeader header = new GifHeaderParser().setData(data).parseHeader();
        if (header.getStatus() != StandardGifDecoder.STATUS_OK) {
            return header.getStatus();
        }
        decoder.setData(header, data);
        return decoder.getStatus();
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    public void advance() {
        decoder.advance();
    }

    /** The frame advance moved to, or null when it cannot be decoded. */
    @Nullable
    public Bitmap getCurrentFrame() {
        return decoder.getNextFrame();
    }

    /** The delay of frame n in milliseconds. */
    public int getDelay(int n) {
        return decoder.getDelay(n);
    }
}

package analytics;

import android.graphics.Bitmap;

/**
 * The pixel format for the frames of a long clip: full colour when the app may use at least
 * 256 MB, else RGB_565, which takes half the memory.
 */
public final class ConfigSelector {

    private ConfigSelector() {
    }

    public static Bitmap.Config select() {
        return Runtime.getRuntime().maxMemory() >= 256L * 1024 * 1024 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
    }
}

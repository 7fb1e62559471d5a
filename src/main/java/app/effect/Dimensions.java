/*
 * Immutable width and height pair with value equality, a "WxH" string form and one sizing
 * operation. scaleToFit scales this size, keeping its aspect ratio, so that it covers a target
 * size: one side matches the target and the other is at least as large.
 */
package app.effect;

import androidx.annotation.NonNull;

public final class Dimensions {

    private final int width;
    private final int height;

    public Dimensions(int width, int height) {
        super();
        this.width = width;
        this.height = height;
    }

    public final int getHeight() {
        return this.height;
    }

    public final int getWidth() {
        return this.width;
    }

    @NonNull
    public final Dimensions scaleToFit(@NonNull Dimensions size) {
        Dimensions result;
        // A target with a zero side has no ratio, so the size is returned unchanged.
        if (size.width != 0 && size.height != 0) {
            float imageRatio = (float) this.width / (float) this.height;
            float storyRatio = (float) size.width / (float) size.height;
            int outputWidth;
            int outputHeight;
            // Example: 1000x500 (ratio 2.0) fitted to 1080x1920 (ratio 0.5625) takes this branch
            // and gives 3840x1920; 500x1000 (ratio 0.5) takes the else branch and gives 1080x2160.
            if (imageRatio > storyRatio) {
                outputHeight = size.height;
                outputWidth = Math.round((float) outputHeight * imageRatio);
            } else {
                outputWidth = size.width;
                outputHeight = Math.round((float) outputWidth / imageRatio);
            }

            result = new Dimensions(outputWidth, outputHeight);
        } else {
            result = this;
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (this == o) {
            return true;
        } else if (o instanceof Dimensions) {
            Dimensions that = (Dimensions) o;
            return this.width == that.width && this.height == that.height;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Swaps the 16-bit halves of width before the XOR with height, so 1920x1080 (125830200)
        // and 1080x1920 hash differently.
        return this.height ^ (this.width >>> 16 | this.width << 16);
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        return builder
                .append(this.width)
                .append("x")
                .append(this.height)
                .toString();
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }

    }

}

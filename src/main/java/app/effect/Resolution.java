/*
 * Fixed output sizes, each with a width and height: eight widescreen video sizes, three square GIF
 * sizes and four further square sizes. pickSquareSize chooses a square size from a minimum edge
 * value and the app version code.
 */
package app.effect;

import androidx.annotation.NonNull;

import me.imgbase.imgplay.android.ApplicationLoader;

public enum Resolution {

    NHD(640, 360),
    FWXGA(854, 480),
    QHD(960, 540),
    WSVGA(1024, 576),
    HD(1280, 720),
    HDP(1600, 900),
    FHD(1920, 1080),
    UHD(3840, 2160),
    //for gif
    GIF_LOW(240, 240),
    GIF_MEDIUM(480, 480),
    GIF_HIGH(720, 720),
    SQUARE_640(640, 640),
    SQUARE_720(720, 720),
    SQUARE_960(960, 960),
    SQUARE_1200(1200, 1200);

    private final int width;

    private final int height;

    Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {
        }
    }

        @NonNull
        public static Resolution pickSquareSize(int minEdge) {
            int yearClass = ApplicationLoader.Companion.getVersionCode();

            Resolution size;
            // A smaller minEdge picks a larger square, and a value of 2015 or more picks the next
            // size up: minEdge 50 gives SQUARE_960 with 2016 and SQUARE_720 with 2014.
            if (minEdge < 40) {
                size = yearClass < 2015 ? SQUARE_960 : SQUARE_1200;
            } else if (minEdge < 80) {
                size = yearClass < 2015 ? SQUARE_720 : SQUARE_960;
            } else {
                size = yearClass < 2015 ? SQUARE_640 : SQUARE_720;
            }

            return size;
        }

}

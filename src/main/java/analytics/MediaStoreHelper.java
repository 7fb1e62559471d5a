/*
 * Holds the MediaStore column arrays used by the media queries and a shared instance that can
 * start a background album scan. The arrays are built once in the static block and returned
 * directly, so every caller gets the same array object. Companion only forwards to the static
 * getters.
 */
package analytics;

import android.content.Context;

public final class MediaStoreHelper {
    public static final Companion Companion = new Companion();
    private static final String[] gifColumns;
    private static final String[] imageColumns;
    private static final String[] videoColumns;
    /**
     * It is created eagerly and is volatile, so Companion.getInstance finds it set unless
     * setInstance has stored null.
     */
    private static volatile MediaStoreHelper instance = new MediaStoreHelper();

    static {
        imageColumns = new String[] { "_id", "bucket_id", "bucket_display_name", "_data" };
        // Index order matters here: MediaLoadTask reads id, name, path and MIME type at positions
        // 0 to 3, and duration at 4 for video.
        gifColumns = new String[] { "_id", "_display_name", "_data", "mime_type" };
        videoColumns = new String[] { "_id", "_display_name", "_data", "mime_type", "duration" };
    }

    private MediaStoreHelper() {
    }

    public static final MediaStoreHelper getInstance() {
        return MediaStoreHelper.instance;
    }

    public static final String[] getImageColumns() {
        return MediaStoreHelper.imageColumns;
    }

    public static final String[] getGifColumns() {
        return MediaStoreHelper.gifColumns;
    }

    public static final String[] getVideoColumns() {
        return MediaStoreHelper.videoColumns;
    }

    public static final void setInstance(final MediaStoreHelper instance) {
        MediaStoreHelper.instance = instance;
    }

    /**
     * Each call starts a new minimum-priority thread running AlbumScanner. The thread is not kept,
     * so nothing here can stop or join it.
     */
    public final void preload(final Context context) {
        final Thread thread = new Thread(new AlbumScanner(context));
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.start();
    }

    public static final class Companion {
        private Companion() {
        }

        public final String[] getGifColumns() {
            return MediaStoreHelper.getGifColumns();
        }

        public final String[] getImageColumns() {
            return MediaStoreHelper.getImageColumns();
        }

        // Lazily creates the shared instance with double-checked locking.
        public final MediaStoreHelper getInstance() {
            MediaStoreHelper instance = MediaStoreHelper.getInstance();
            if (instance == null) {
                synchronized (this) {
                    // The second read inside the lock keeps two threads from both creating an
                    // instance when it was null.
                    instance = MediaStoreHelper.getInstance();
                    if (instance == null) {
                        instance = new MediaStoreHelper();
                        MediaStoreHelper.setInstance(instance);
                    }
                }
            }
            return instance;
        }

        public final String[] getVideoColumns() {
            return MediaStoreHelper.getVideoColumns();
        }
    }
}

/*
 * Drives EditorActivity under Robolectric with the inputs the pick screen sends: a GIF file, a
 * list of photos or a trimmed video. It also covers a GIF shared through ACTION_SEND, and checks
 * the decoded frames, playback, speed, direction, frame range, filters, revert and the hand-off to
 * ShareActivity. Each test makes its own media in the app's cache. GIFs come from the app's
 * GifFrameWriter and photos are PNGs, each frame one solid colour, so a frame's centre pixel tells
 * which source it came from. The main looper runs on a virtual clock, so every step that rests on
 * frame delays is advanced through idleFor, click or waitFor before its asserts. Every test opens
 * the screen through start, which keeps the controller for a later configuration change.
 */
package me.imgbase.imgplay.android;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

import analytics.GifFrameWriter;
import app.effect.BitmapHolder;
import app.effect.Clip;
import app.effect.FilterEffect;
import app.effect.MediaFile;
import app.effect.PlayDirection;
import app.effect.Resolution;
import app.effect.VideoSource;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import me.imgbase.imgplay.android.views.Preview;
import me.imgbase.imgplay.android.views.RangeBar;

import static me.imgbase.imgplay.android.Screens.findText;
import static me.imgbase.imgplay.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The editor, started with the intents the pick screen sends, tried through its views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorActivityTest {

    /**
     * The test application: its cache directory holds the media files each test writes, and its
     * resources give the expected strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void openGlEs2() {
        Screens.openGlEs2();
    }

    // ---- media made on the spot

    private static Bitmap solid(int width, int height, int color) {
        // ARGB_8888 with a single erase colour means every pixel, the centre included, carries
        // exactly the requested colour before encoding.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A GIF written by the app's own writer: one solid frame per colour, delay in ms. */
    private File writeGif(String name, int width, int height, int delay, int... colors) throws IOException {
        // The name is fixed per call, so a second call with the same name overwrites the earlier
        // file.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            GifFrameWriter writer = new GifFrameWriter();
            writer.start(out);
            writer.setRepeat(0);
            // Every frame gets this delay, which the editor is expected to adopt as its frame
            // duration: 70 in the first GIF test, 50 for the shared GIF.
            writer.setDelay(delay);
            for (int color : colors) {
                writer.addFrame(solid(width, height, color));
            }
            // finish runs while the stream is still open, so whatever the writer ends with reaches
            // the file before the try block closes it.
            writer.finish();
        }
        return file;
    }

    private File writePng(String name, int width, int height, int color) throws IOException {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the colour read back from the file
            // matches the fill.
            solid(width, height, color).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    // ---- running the screen

    private static void idleFor(long millis) {
        // Moves the main looper's virtual clock forward by millis and runs each task due in that
        // span; playback rests on this, so 100 ms at a 100 ms frame delay moves one frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Set by each start call; the speed test uses it to send a configuration change to the same
     * running activity.
     */
    private ActivityController<EditorActivity> controller;

    private EditorActivity start(Intent intent) {
        // Only the component is set here, so callers may pass a bare intent or an ACTION_SEND one
        // and keep their action and extras.
        intent.setClass(context, EditorActivity.class);
        controller = Robolectric.buildActivity(EditorActivity.class, intent);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views are laid out when this returns.
        return controller.setup().get();
    }

    /** Opens a GIF as the pick screen does and waits until its frames are shown. */
    private EditorActivity openGif(int delay, int... colors) throws Exception {
        File gif = writeGif("clip.gif", 40, 30, delay, colors);
        // Media type 3 is the value the pick grid gives its GIF items, as the pick tests'
        // getMediaType checks show.
        EditorActivity activity = start(new Intent().putExtra("extra_gif", new MediaFile(3, gif)));
        // Waiting on both conditions means decoding has produced every frame and the player has
        // begun stepping through them.
        waitFor(() -> activity.getFrames().size() == colors.length && activity.isPlaying());
        return activity;
    }

    private static int center(Bitmap bitmap) {
        // The centre is read because fitted frames can carry padding at their edges, as the photo
        // test's white corners show.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertColor(int expected, int actual) {
        // Each of red, green and blue may differ by at most 15, so small shifts from a GIF palette
        // or from scaling pass; alpha is not compared. For example, expected ff0000 against fe0a00
        // passes, against e00000 fails.
        assertTrue(String.format("expected %08x, got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 16
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 16
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 16);
    }

    private static String lastToast() {
        // Takes the latest toast's view as a TextView and returns its text; a toast with another
        // kind of view would fail the cast.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static Bitmap shownFrame(EditorActivity activity) {
        Preview preview = activity.findViewById(R.id.preview);
        // Reaches the preview's unfiltered image view through Preview's binding accessor; its
        // drawable must be a BitmapDrawable for the cast on the next line.
        android.widget.ImageView original = Preview.accessBinding(preview).imageViewOriginal;
        return ((android.graphics.drawable.BitmapDrawable) original.getDrawable()).getBitmap();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click runs whatever the click posted to the main looper before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickText(Activity activity, int textRes) {
        String text = activity.getString(textRes);
        // Searches the activity window's view tree through Screens.findText; the assertion message
        // names the text when no view shows it.
        View found = findText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, found);
        found.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- 1. a GIF

    @Test
    public void gifFramesAreDecodedFittedOnBlackWithTheGifDelay() throws Exception {
        // 1300x650 is 2:1, so a frame fitted to the square size keeps the full width and half of
        // it as height, whatever that width is.
        File gif = writeGif("big.gif", 1300, 650, 70, Color.RED, Color.GREEN, Color.BLUE);
        EditorActivity activity = start(new Intent().putExtra("extra_gif", new MediaFile(3, gif)));
        waitFor(() -> activity.getFrames().size() == 3 && activity.isPlaying());

        // The output size picked for three frames; only its width is compared.
        Resolution res = Resolution.pickSquareSize(3);
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap frame = activity.getFrames().get(i).getBitmap();
            assertEquals(res.getWidth(), frame.getWidth());
            assertEquals(res.getWidth() / 2, frame.getHeight());
            assertColor(colors[i], center(frame));
        }
        // 70 is the delay the writer gave each frame, and end frame 2 is the last index of three
        // frames.
        assertEquals(70, activity.getState().getFrameDuration());
        assertEquals(2, activity.getState().getEndFrame());
        // The loading dialog has closed once frames are playing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unreadableGifShowsTheLoadingErrorAndCloses() throws Exception {
        File broken = new File(context.getCacheDir(), "broken.gif");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Plain text with no GIF header, so decoding fails.
            out.write("not a gif".getBytes());
        }
        EditorActivity activity = start(new Intent().putExtra("extra_gif", new MediaFile(3, broken)));
        // A failed load toasts error_loading_picture and finishes the screen instead of showing an
        // empty editor.
        waitFor(activity::isFinishing);
        assertEquals(context.getString(R.string.error_loading_picture), lastToast());
    }

    // ---- 2. photos

    @Test
    public void photosBecomeFramesCentredOnSquaresAndBrokenOnesAreSkipped() throws Exception {
        ArrayList<MediaFile> images = new ArrayList<>();
        // Wide is 60x40 red and tall is 30x60 blue; the third file is text and cannot be decoded.
        images.add(new MediaFile(1, writePng("wide.png", 60, 40, Color.RED)));
        images.add(new MediaFile(2, writePng("tall.png", 30, 60, Color.BLUE)));
        File broken = new File(context.getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        images.add(new MediaFile(3, broken));

        EditorActivity activity = start(new Intent().putParcelableArrayListExtra("extra_images", images));
        // Straight after setup the loading dialog is a ProgressDialog and is still showing.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog);
        assertTrue(loading.isShowing());
        waitFor(() -> activity.isPlaying());

        // The broken photo is skipped and the two readable ones stay in the given order.
        assertEquals(2, activity.getFrames().size());
        Bitmap wide = activity.getFrames().get(0).getBitmap();
        Bitmap tall = activity.getFrames().get(1).getBitmap();
        // Each frame is a square of one shared width. The photo sits centred on white, so the
        // centre holds its colour while corner (0,0) is padding: the wide photo leaves bands above
        // and below, the tall one at the sides.
        assertEquals(wide.getWidth(), wide.getHeight());
        assertEquals(wide.getWidth(), tall.getWidth());
        assertEquals(tall.getWidth(), tall.getHeight());
        assertColor(Color.RED, center(wide));
        assertColor(Color.WHITE, wide.getPixel(0, 0));
        assertColor(Color.BLUE, center(tall));
        assertColor(Color.WHITE, tall.getPixel(0, 0));
        assertFalse(loading.isShowing());
        // One unreadable photo gives the error_some_picture toast while the screen stays open with
        // the rest.
        assertEquals(context.getString(R.string.error_some_picture), lastToast());
    }

    // ---- 3. a video: no playback here, so the capture is followed as far as the player goes

    @Test
    public void videoIsPlayedMutedFromTheTrimStartIntoTheTextureView() throws Exception {
        // The video frame rate setting is stored as a string, here 5, before the screen starts and
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_key_video_fps", "5").commit();
        Uri uri = Uri.parse("file:///sdcard/clip.mp4");
        // Tells the player shadow the URI is 5000 ms long with a 0 ms preparation delay, so
        // preparing finishes without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(5000, 0));
        VideoSource video = new VideoSource(uri);
        video.setDuration(5000);
        // Trim window 1000..3000 ms of the 5000 ms clip; playback is expected to begin at 1000.
        video.setTrim(1000, 3000);

        EditorActivity activity = start(new Intent().putExtra("extra_video", video));
        TextureView surface = activity.findViewById(R.id.texture_view);
        // Robolectric never makes the surface available on its own, so once the screen has set its
        // listener the test calls onSurfaceTextureAvailable with a 320x240 size.
        waitFor(() -> surface.getSurfaceTextureListener() != null);
        surface.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 240);
        // 10 ms of looper time lets the player prepare, seek and start.
        idleFor(10);

        MediaPlayer player = null;
        // The player sits in a Kotlin Lazy field whose name begins with mediaPlayer; reflection
        // opens it and getValue returns the player, creating it on first access.
        for (java.lang.reflect.Field field : EditorActivity.class.getDeclaredFields()) {
            if (field.getName().startsWith("mediaPlayer")) {
                field.setAccessible(true);
                player = (MediaPlayer) ((kotlin.Lazy) field.get(activity)).getValue();
            }
        }
        ShadowMediaPlayer shadow = shadowOf(player);
        assertEquals(uri, shadow.getSourceUri());
        // Both volumes are 0, so the video plays muted.
        assertEquals(0f, shadow.getLeftVolume(), 0f);
        assertEquals(0f, shadow.getRightVolume(), 0f);
        // Not looping and at position 1000, the trim start.
        assertFalse(player.isLooping());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.getState());
        assertEquals(1000, player.getCurrentPosition());
    }

    // ---- 4. a GIF shared by another app

    /** Names the type of what a sharing app shares; the content itself is registered with the resolver. */
    public static class SharedFileProvider extends ContentProvider {
        /**
         * Static so the test can change the reported MIME type between its two starts; getType
         * gives this value for every URI.
         */
        static String type;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return type; }
        /**
         * The screen under test needs only the type from this provider, so queries and writes
         * return null or 0.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void sharedGifIsCopiedAndOpenedAndOtherTypesAreRefused() throws Exception {
        // Registers the provider for the shared URI's authority, so the resolver asks it for that
        // URI's type.
        Robolectric.setupContentProvider(SharedFileProvider.class, "me.imgbase.test.shared");
        Uri uri = Uri.parse("content://me.imgbase.test.shared/clip");
        File shared = writeGif("shared.gif", 40, 30, 50, Color.RED, Color.BLUE);
        // The shadow resolver serves the URI's content from this supplier, which opens a fresh
        // stream on the GIF file each time it is called.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new java.io.FileInputStream(shared);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        SharedFileProvider.type = "image/gif";

        // Sent as a sharing app sends it, with the URI in EXTRA_STREAM. The screen copies the
        // stream into the cache as imported.gif and decodes its two frames at 50 ms each.
        EditorActivity activity = start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri));
        waitFor(() -> activity.getFrames().size() == 2 && activity.isPlaying());
        assertTrue(new File(context.getCacheDir(), "imported.gif").exists());
        assertColor(Color.BLUE, center(activity.getFrames().get(1).getBitmap()));
        assertEquals(50, activity.getState().getFrameDuration());

        // The same URI now reports image/png. Right after setup, with no waiting, the screen has
        // toasted not_gif_format and is finishing.
        SharedFileProvider.type = "image/png";
        EditorActivity refused = start(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri));
        assertEquals(context.getString(R.string.not_gif_format), lastToast());
        assertTrue(refused.isFinishing());
    }

    // ---- 5. play and pause

    @Test
    public void playPauseAndTheShownFrameFollowsPlayback() throws Exception {
        EditorActivity activity = openGif(100, Color.RED, Color.GREEN, Color.BLUE);
        ImageButton play = activity.findViewById(R.id.button_play);
        // Drawable level 1 marks the playing state and level 0 the paused one.
        assertEquals(1, play.getDrawable().getLevel());

        int before = activity.getCurrentFrameIndex();
        // At a 100 ms delay one 100 ms step moves one frame and wraps past the end, for example
        // from 2 to (2 + 1) % 3 = 0.
        idleFor(100);
        int after = activity.getCurrentFrameIndex();
        assertEquals((before + 1) % 3, after);
        // The preview shows the very bitmap of the current frame, not a copy of it.
        assertSame(activity.getFrames().get(after).getBitmap(), shownFrame(activity));

        click(activity, R.id.button_play);
        assertFalse(activity.isPlaying());
        assertEquals(0, play.getDrawable().getLevel());
        // 500 ms while paused, five frames' worth of delay, leaves the index where it was.
        idleFor(500);
        assertEquals(after, activity.getCurrentFrameIndex());

        click(activity, R.id.button_play);
        assertTrue(activity.isPlaying());
        assertEquals(1, play.getDrawable().getLevel());
    }

    // ---- 6. speed

    @Test
    public void speedButtonsAndSeekBarChangeTheFrameDurationWithinBounds() throws Exception {
        // Two frames at 30 ms each.
        EditorActivity activity = openGif(30, Color.RED, Color.GREEN);
        Clip state = activity.getState();
        SeekBar interval = activity.findViewById(R.id.seek_bar_interval);
        TextView status = activity.findViewById(R.id.text_view_status);

        // Each decrease steps 10 ms, from 30 to 20. The seek bar shows the duration divided by 10,
        // so 20 ms is progress 2, and the status text is the clip's duration label.
        click(activity, R.id.button_decrease_interval);
        assertEquals(20, state.getFrameDuration());
        assertEquals(2, interval.getProgress());
        assertEquals(state.getDurationLabel(), status.getText().toString());
        // 20 ms is the floor, so a second decrease leaves it at 20.
        click(activity, R.id.button_decrease_interval);
        assertEquals(20, state.getFrameDuration());

        click(activity, R.id.button_increase_interval);
        assertEquals(30, state.getFrameDuration());
        // The toolbar reads frame_info_format with 2 frames and 0.06 s, that is 2 x 30 ms = 60 ms.
        assertNotNull(findText(activity.findViewById(R.id.toolbar), context.getString(R.string.frame_info_format, "2", "0.06")));

        // Calls the listener directly as if the user had dragged to 100. At 10 ms a step that is
        // 1000 ms, the ceiling, so the increase that follows stays at 1000.
        shadowOf(interval).getOnSeekBarChangeListener().onProgressChanged(interval, 100, true);
        assertEquals(1000, state.getFrameDuration());
        click(activity, R.id.button_increase_interval);
        assertEquals(1000, state.getFrameDuration());

        // A turned phone keeps the screen and its edit.
        RuntimeEnvironment.setQualifiers("+land");
        // assertSame shows the controller still holds the first instance: the activity was not
        // recreated, so its Clip keeps the 1000 ms value.
        controller.configurationChange();
        assertSame(activity, controller.get());
        assertEquals(1000, activity.getState().getFrameDuration());
    }

    // ---- 7. play direction

    @Test
    public void directionGoesForwardBackwardBoomerangInTurn() throws Exception {
        EditorActivity activity = openGif(100, Color.RED, Color.GREEN);
        ImageButton direction = activity.findViewById(R.id.button_direction);
        // Clicks cycle from the starting FORWARD through BACKWARD and BOOMERANG and back to
        // FORWARD. Each direction's getValue is also the level of the button's drawable.
        PlayDirection[] order = {PlayDirection.BACKWARD, PlayDirection.BOOMERANG, PlayDirection.FORWARD};
        for (PlayDirection expected : order) {
            click(activity, R.id.button_direction);
            assertEquals(expected, activity.getState().getDirection());
            assertEquals(expected.getValue(), direction.getDrawable().getLevel());
        }
    }

    // ---- 8. frame range

    @Test
    public void timelineShowsThumbnailsAndItsRangeSetsTheFrameRange() throws Exception {
        EditorActivity activity = openGif(100, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE);
        // Thumbnails arrive after the frames, so the clock runs 200 ms and then waits for the
        // first child.
        idleFor(200);
        android.view.ViewGroup thumbnails = activity.findViewById(R.id.layout_thumbnails);
        waitFor(() -> thumbnails.getChildCount() > 0);

        RangeBar rangeBar = activity.findViewById(R.id.range_bar);
        // Pressing the bar at its start offset pauses playback for the drag, and lifting at the
        // same point resumes it.
        float y = rangeBar.getHeight() / 2f;
        rangeBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, rangeBar.getOffsetStart(), y, 0));
        assertFalse(activity.isPlaying());
        rangeBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, rangeBar.getOffsetStart(), y, 0));
        assertTrue(activity.isPlaying());
        // setRange moves the bar's thumbs; notifyRangeChanged then reports the range, and the
        // clip's start and end become 1 and 2.
        rangeBar.setRange(1, 2);
        rangeBar.notifyRangeChanged();
        assertEquals(1, activity.getState().getStartFrame());
        assertEquals(2, activity.getState().getEndFrame());
        // After 1000 ms, ten frames at 100 ms, playback has stayed inside frames 1..2.
        idleFor(1000);
        int shown = activity.getCurrentFrameIndex();
        assertTrue(shown == 1 || shown == 2);
    }

    // ---- 9-10. filters and their strength

    private static View filterRow(EditorActivity activity, FilterEffect filter) {
        // The adapter position equals the enum ordinal, so the list holds one row per FilterEffect
        // in declaration order.
        RecyclerView list = activity.findViewById(R.id.recycler_filter);
        idleFor(50);
        int position = filter.ordinal();
        // Scrolling and then idling lays out and binds the row; without that,
        // findViewHolderForAdapterPosition returns null for a row off screen.
        list.scrollToPosition(position);
        idleFor(50);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(filter.name(), holder);
        return holder.itemView;
    }

    @Test
    public void filterPanelAppliesAFilterHoldShowsTheOriginalAndTheStrengthBarBlends() throws Exception {
        EditorActivity activity = openGif(100, Color.RED, Color.GREEN);
        // Opens the filter panel by tapping its tab label.
        clickText(activity, R.string.layout_filter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_filter_panel).getVisibility());

        View row = filterRow(activity, FilterEffect.BT1);
        // Child 2 of a filter row is its name label.
        assertEquals("BT1", ((TextView) ((android.view.ViewGroup) row).getChildAt(2)).getText().toString());
        row.performClick();
        idleFor(10);
        Preview preview = activity.findViewById(R.id.preview);
        assertEquals(FilterEffect.BT1, activity.getState().getFilter());
        // Choosing BT1 sets the clip's filter and puts a tone curve filter on the preview's GPU
        // image view.
        assertTrue(preview.getImageView().getFilter() instanceof GPUImageToneCurveFilter);

        View editor = activity.findViewById(R.id.frame_layout_editor);
        // Holding the editor area shows the original: the state becomes ORIGINAL and the view gets
        // a plain GPUImageFilter of that exact class. Lifting restores BT1.
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(FilterEffect.ORIGINAL, activity.getState().getFilter());
        assertEquals(GPUImageFilter.class, preview.getImageView().getFilter().getClass());
        editor.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(FilterEffect.BT1, activity.getState().getFilter());

        SeekBar alpha = activity.findViewById(R.id.seek_bar_alpha);
        assertEquals(View.VISIBLE, alpha.getVisibility());
        // The strength bar starts at 100. Progress 40 gives intensity 0.4, and the unfiltered
        // image laid over the filtered one gets alpha 255 x (1 - 0.4) = 153.
        assertEquals(100, alpha.getProgress());
        alpha.setProgress(40);
        assertEquals(0.4f, activity.getState().getFilterIntensity(), 0.001f);
        assertEquals(153, Preview.accessBinding(preview).imageViewOriginal.getImageAlpha());
    }

    /**
     * The library's package is instrumented so that ShareActivityTest's GPUImage shadow takes
     * effect while the filter thumbnails render.
     */
    @Test
    @org.robolectric.annotation.Config(shadows = ShareActivityTest.ShadowGPUImage.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
    public void filterThumbnailsAreRenderedAgainOnceCleared() throws Exception {
        EditorActivity activity = openGif(100, Color.RED, Color.GREEN);
        clickText(activity, R.string.layout_filter);
        // SN6's thumbnail being set is the sign waited on that the panel has rendered its
        // thumbnails.
        waitFor(() -> FilterEffect.SN6.getThumbnail() != null);
        // What a closing editor does to the filters' thumbnails; the panel opened again renders them anew.
        ((me.imgbase.imgplay.android.views.FilterSelector) activity.findViewById(R.id.filter_selector)).clearThumbnails();
        // The back press is expected to close the panel and not the screen, since the filter tab
        // is tapped again right after.
        activity.onBackPressed();
        clickText(activity, R.string.layout_filter);
        waitFor(() -> FilterEffect.SN6.getThumbnail() != null);
        // ORIGINAL's thumbnail comes from the first, red frame, so its centre is exactly red.
        assertEquals(Color.RED, center(FilterEffect.ORIGINAL.getThumbnail()));
    }

    private static View lockOf(View row) {
        // The lock icon is the second child of the row's first child.
        return ((android.view.ViewGroup) ((android.view.ViewGroup) row).getChildAt(0)).getChildAt(1);
    }

    @Test
    public void lockedFiltersStayLocked() throws Exception {
        EditorActivity activity = openGif(100, Color.RED, Color.GREEN);
        clickText(activity, R.string.layout_filter);

        // BT1 shows no lock and CT1 shows one.
        assertEquals(View.INVISIBLE, lockOf(filterRow(activity, FilterEffect.BT1)).getVisibility());
        assertEquals(View.VISIBLE, lockOf(filterRow(activity, FilterEffect.CT1)).getVisibility());
        // Tapping VN1 opens a dialog instead of applying the filter; once the dialog is dismissed
        // the filter is still ORIGINAL.
        filterRow(activity, FilterEffect.VN1).performClick();
        idleFor(10);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(FilterEffect.ORIGINAL, activity.getState().getFilter());

        // Tapping AR1 starts ProActivity, again without changing the filter.
        filterRow(activity, FilterEffect.AR1).performClick();
        idleFor(10);
        Intent pro = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProActivity.class.getName(), pro.getComponent().getClassName());
        assertEquals(FilterEffect.ORIGINAL, activity.getState().getFilter());
    }

    // ---- 11. revert

    @Test
    public void revertPutsEveryEditBackAfterItsDialog() throws Exception {
        EditorActivity activity = openGif(60, Color.RED, Color.GREEN, Color.BLUE);
        // Three edits: the duration goes from 60 to 70 ms, the direction from FORWARD to BACKWARD
        // and the range to 1..2. With these edits the revert button is visible.
        click(activity, R.id.button_increase_interval);
        click(activity, R.id.button_direction);
        RangeBar rangeBar = activity.findViewById(R.id.range_bar);
        rangeBar.setRange(1, 2);
        rangeBar.notifyRangeChanged();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_revert).getVisibility());

        // Revert asks first, and its positive button applies it.
        click(activity, R.id.button_revert);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(10);

        Clip state = activity.getState();
        // Every edit is undone: range 0..2 for three frames, 60 ms, FORWARD and ORIGINAL, and
        // playback goes on.
        assertEquals(0, state.getStartFrame());
        assertEquals(2, state.getEndFrame());
        assertEquals(60, state.getFrameDuration());
        assertEquals(PlayDirection.FORWARD, state.getDirection());
        assertEquals(FilterEffect.ORIGINAL, state.getFilter());
        assertTrue(activity.isPlaying());
    }

    // ---- 12. on to sharing

    @Test
    public void nextHandsTheFramesOverAndOpensTheShareScreen() throws Exception {
        EditorActivity activity = openGif(100, Color.RED, Color.GREEN);
        // Lets posted work run before the toolbar menu is used.
        idleFor(50);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The next item uses an action view, and its button_menu_action is what the user taps.
        Button next = toolbar.getMenu().findItem(R.id.menu_item_next).getActionView().findViewById(R.id.button_menu_action);
        next.performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        // The frames go through the application, not the intent. The id extra is the key for
        // ApplicationLoader, and the Clip travels as a parcelable whose frame count is 2.
        String id = intent.getStringExtra("extra_frames_holder_id");
        Clip clip = intent.getParcelableExtra("extra_state");
        assertEquals(2, clip.getFrameCount());
        ApplicationLoader loader = (ApplicationLoader) activity.getApplication();
        ArrayList<BitmapHolder> frames = loader.takeFrameList(id);
        // takeFrameList gives back the same BitmapHolder objects the editor holds, and takeBitmap
        // gives a bitmap stored under the same id.
        assertSame(activity.getFrames().get(1), frames.get(1));
        assertNotNull(loader.takeBitmap(id));
    }
}

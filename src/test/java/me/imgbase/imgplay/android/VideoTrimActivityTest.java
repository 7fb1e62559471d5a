/*
 * Drives the video trim screen the way a user meets it. Each test registers a fake video with
 * Robolectric's shadow media player and metadata retriever (and, in one test, the extractor),
 * opens the activity with an intent, and hands the preview a surface. It then checks the title,
 * the trimmer's range and thumbnails, the preview player, error toasts, and the intent that Next
 * starts. Setup records every created player so a test can reach the activity's one, and sets a
 * half-hour time zone; tearDown undoes both. Background work is awaited by polling while idling
 * the main looper.
 */
package me.imgbase.imgplay.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.databinding.ToolbarBinding;
import app.effect.VideoSource;
import me.imgbase.imgplay.android.views.ExpandTimelineTrimmer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The trim screen as a user meets it, with videos fed to Robolectric's media player and metadata retriever. */
@RunWith(RobolectricTestRunner.class)
public class VideoTrimActivityTest {
    /**
     * The default clip length, 40 s, also checked as the duration in the player and the started
     * video.
     */
    private static final int CLIP_MS = 40000;

    /**
     * Filled by the create listener in setUp; the newest entry is the activity's preview player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private Context context;
    private ActivityController<VideoTrimActivity> controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // A device in a half-hour zone: a length in the title must not take the zone in.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void tearDown() {
        // A null default puts the JVM's own time zone back.
        TimeZone.setDefault(null);
        // Releasing the player ends the activity's progress thread.
        if (controller != null) controller.pause().stop().destroy();
    }

    /** A clip (40 s unless told) whose frame at 0 is red: what the player and the retriever read from the file. */
    private Uri feedVideo(File file) throws IOException {
        return feedVideo(file, CLIP_MS);
    }

    /**
     * The few bytes only make the file exist, so it can be opened or copied; what the player and
     * retriever report comes from the shadow registrations keyed by this uri's DataSource.
     */
    private Uri feedVideo(File file, int durationMs) throws IOException {
        Files.write(file.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Uri uri = Uri.fromFile(file);
        DataSource source = DataSource.toDataSource(context, uri);
        // Registers the duration with a preparation delay of 0, so prepare completes at once.
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        Bitmap red = Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // Frame 0 is red, which the thumbnail test reads back from the first thumbnail.
        ShadowMediaMetadataRetriever.addFrame(source, 0L, red);
        return uri;
    }

    private VideoTrimActivity open(Intent intent) {
        // setup() takes the activity through create, start and resume; the controller is kept so
        // tearDown can destroy it.
        controller = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /** What the system does once the preview's TextureView has a surface to draw on. */
    private void surfaceReady(VideoTrimActivity activity) {
        TextureView view = activity.findViewById(R.id.texture_view);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        // Calls the view's own listener by hand with a new texture, as the system would once a
        // surface exists.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, view.getWidth(), view.getHeight());
        // One frame, for the layout that the prepared video asks for.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the activity's and the trimmer's background work post back, for at most 5 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times at 20 ms, about 5 s, idling the main looper each round so posted
        // results run; the final assert fails if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String title(VideoTrimActivity activity) {
        ToolbarBinding toolbar = DataBindingUtil.getBinding(activity.findViewById(R.id.toolbar));
        // Flushes pending data binding so the title text reflects the latest range.
        toolbar.executePendingBindings();
        return toolbar.titleText.getText().toString();
    }

    private static MediaPlayer last(List<MediaPlayer> players) {
        return players.get(players.size() - 1);
    }

    /**
     * The standard 40 s clip.mp4 in the cache dir, opened through the "extra_video_uri" extra with
     * its surface ready.
     */
    private VideoTrimActivity openPrepared() throws Exception {
        Uri uri = feedVideo(new File(context.getCacheDir(), "clip.mp4"));
        VideoTrimActivity activity = open(new Intent(context, VideoTrimActivity.class).putExtra("extra_video_uri", uri));
        surfaceReady(activity);
        return activity;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void openingAVideoShowsItsLengthThumbnailsAndTheLongestPartTheFramesAllow() throws Exception {
        VideoTrimActivity activity = openPrepared();

        // No frame rate can be read here, so 30 fps against the setting's 10: 150 frames at 10 fps.
        assertEquals("00:00 ~ 00:15", title(activity));
        ExpandTimelineTrimmer trimmer = activity.findViewById(R.id.trimmer);
        assertEquals(0, trimmer.getRangeStart());
        // The part is capped at 150 frames, here 15000 ms.
        assertEquals(15000, trimmer.getRangeEnd());

        // The 40 s clip is spread over 40/15 of the view's width, and thumbnails cover all of it.
        ViewGroup row = trimmer.getBinding().thumbnailsLayout;
        int width = trimmer.getBinding().timelineFrame.getWidth();
        // With a timeline 300 px wide, the row is 800 px: 300 × 40 / 15.
        assertEquals(Math.round(width * 40f / 15f), row.getLayoutParams().width);
        assertTrue(trimmer.getThumbnailCount() * trimmer.getThumbnailSize() >= row.getLayoutParams().width);
        // Thumbnails load in the background, so this waits until the row holds all of them and the
        // last one has a drawable.
        waitFor(() -> row.getChildCount() == trimmer.getThumbnailCount()
                && ((ImageView) row.getChildAt(row.getChildCount() - 1)).getDrawable() != null);
        // Reading real pixels relies on the native graphics mode set on this test.
        Bitmap shown = ((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap();
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void aVideoSlowerThanTheFpsSettingAllowsALongerPart() throws Exception {
        // Sets the fps setting to 30 before opening; commit writes it synchronously.
        prefs.PrefsHelper.getDefaultSharedPreferences(context).edit().putString("pref_key_video_fps", "30").commit();
        File file = new File(context.getCacheDir(), "slow.mp4");
        Uri uri = feedVideo(file);
        // Gives the extractor a video track at 15 fps, below the 30 fps set above.
        MediaFormat track = MediaFormat.createVideoFormat("video/avc", 320, 240);
        track.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri), track, new byte[16]);
        VideoTrimActivity activity = open(new Intent(context, VideoTrimActivity.class).putExtra("extra_video_uri", uri));
        surfaceReady(activity);

        // 150 frames at the video's own 15 fps.
        assertEquals("00:00 ~ 00:10", title(activity));
    }

    @Test
    public void aClipShorterThanTheLimitIsOfferedWhole() throws Exception {
        // A 9 s clip, under the 15 s the frame cap would allow.
        Uri uri = feedVideo(new File(context.getCacheDir(), "short.mp4"), 9000);
        VideoTrimActivity activity = open(new Intent(context, VideoTrimActivity.class).putExtra("extra_video_uri", uri));
        surfaceReady(activity);

        assertEquals("00:00 ~ 00:09", title(activity));
        ExpandTimelineTrimmer trimmer = activity.findViewById(R.id.trimmer);
        assertEquals(9000, trimmer.getRangeEnd());
        // Its timeline is not spread: the thumbnail row keeps to the view.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, trimmer.getBinding().thumbnailsLayout.getLayoutParams().width);
    }

    @Test
    public void movingTheRangeMovesTheTitleAndThePreviewWhichLoopsMuted() throws Exception {
        VideoTrimActivity activity = openPrepared();
        MediaPlayer player = last(players);
        ShadowMediaPlayer shadow = shadowOf(player);
        assertTrue(player.isPlaying());
        // Both volumes at 0 mean the preview plays muted.
        assertEquals(0f, shadow.getLeftVolume(), 0f);
        assertEquals(0f, shadow.getRightVolume(), 0f);

        // The user drags the thumbnails to the left between the handles: the 15 s part moves later
        // in the clip, and the preview pauses meanwhile.
        ExpandTimelineTrimmer trimmer = activity.findViewById(R.id.trimmer);
        float x = trimmer.getWidth() / 2f;
        float y = trimmer.getHeight() / 2f;
        long tap = SystemClock.uptimeMillis();
        // A short tap without movement must leave the preview playing.
        trimmer.dispatchTouchEvent(MotionEvent.obtain(tap, tap, MotionEvent.ACTION_DOWN, x, y, 0));
        trimmer.dispatchTouchEvent(MotionEvent.obtain(tap, tap + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        assertTrue(player.isPlaying());
        // The drag sends ten moves of 10 px left, 100 ms apart, 100 px in all.
        long down = tap + 100;
        trimmer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            trimmer.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 100, MotionEvent.ACTION_MOVE, x - i * 10, y, 0));
        }
        assertFalse(player.isPlaying());
        trimmer.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, x - 100, y, 0));
        // Three seconds of looper time let the scroll settle and the preview resume.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));

        int scrolled = trimmer.getBinding().thumbnailsScrollView.getScrollX();
        assertTrue(scrolled > 0);
        // The scroll in pixels divided by the range bar's ratio gives milliseconds: with a ratio
        // of 0.02, 100 px gives 5000 ms.
        int start = Math.round(scrolled / trimmer.getBinding().rangeBar.getRatio());
        assertEquals(start, trimmer.getRangeStart());
        assertEquals(range(start, start + 15000), title(activity));
        // Let go, it plays on from the new start.
        assertTrue(player.isPlaying());
        // After the 3 s idle, the position must lie within 3 s of the new start.
        assertTrue(player.getCurrentPosition() >= start && player.getCurrentPosition() < start + 3000);

        // Past the part's end it goes back to its start.
        player.seekTo(start + 14950);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        waitFor(() -> player.getCurrentPosition() < start + 1000);
        assertTrue(player.isPlaying());

        // The clip's own end loops too.
        shadow.invokeCompletionListener();
        idle();
        assertEquals(start, player.getCurrentPosition());
        assertTrue(player.isPlaying());
    }

    @Test
    public void aSharedContentVideoIsCopiedToTheCacheAndPlayedFromThere() throws Exception {
        File original = new File(context.getFilesDir(), "shared.mp4");
        feedVideo(original);
        // Registers the provider under the authority "test.videos" so the content uri resolves,
        // and makes a MimeTypeMap lookup of video/mp4 find the mp4 extension.
        Robolectric.setupContentProvider(VideoProvider.class, "test.videos");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        Uri shared = Uri.parse("content://test.videos/clip");
        // The supplier opens a fresh stream on each request for the shared uri.
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(shared, () -> {
            try {
                return new FileInputStream(original);
            } catch (FileNotFoundException e) {
                throw new AssertionError(e);
            }
        });
        // The expected copy is registered with the shadows first, then deleted, so only the
        // activity can create it, and a player reading it reports CLIP_MS.
        File copy = new File(context.getCacheDir(), "imported.mp4");
        feedVideo(copy);
        copy.delete();

        VideoTrimActivity activity = open(new Intent(context, VideoTrimActivity.class).putExtra(Intent.EXTRA_STREAM, shared));
        // A player with the 40 s duration shows that playback runs from the copy.
        waitFor(() -> !players.isEmpty() && last(players).getDuration() == CLIP_MS);

        assertArrayEquals(Files.readAllBytes(original.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_loading).getVisibility());
        assertEquals("00:00 ~ 00:15", title(activity));
    }

    @Test
    public void aSharedVideoThatCannotBeReadShowsItsErrorAndCloses() throws Exception {
        Robolectric.setupContentProvider(VideoProvider.class, "test.videos");
        Uri shared = Uri.parse("content://test.videos/gone");
        // Every read throws, standing for a shared file that cannot be read.
        shadowOf(context.getContentResolver()).registerInputStream(shared, new InputStream() {
            @Override
            public int read() throws IOException {
                throw new FileNotFoundException("gone");
            }
        });

        VideoTrimActivity activity = open(new Intent(context, VideoTrimActivity.class).putExtra(Intent.EXTRA_STREAM, shared));
        waitFor(activity::isFinishing);

        assertEquals(context.getString(R.string.error_loading_picture), toast());
    }

    @Test
    public void aVideoThePlayerCannotOpenShowsAnErrorAndCloses() throws Exception {
        Uri missing = Uri.fromFile(new File(context.getCacheDir(), "missing.mp4"));
        // Makes setting this uri as the player's data source throw.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, missing), new FileNotFoundException());
        VideoTrimActivity activity = open(new Intent(context, VideoTrimActivity.class).putExtra("extra_video_uri", missing));
        surfaceReady(activity);

        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.error_occurred), toast());
    }

    @Test
    public void aVideoThatFailsWhilePlayingShowsAnErrorAndCloses() throws Exception {
        VideoTrimActivity activity = openPrepared();
        // Fires the player's error listener as a failure during playback would.
        shadowOf(last(players)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);

        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.error_occurred), toast());
    }

    @Test
    public void withoutAVideoTheScreenShowsAnErrorAndCloses() {
        // The intent carries neither a video uri nor a stream.
        VideoTrimActivity activity = open(new Intent(context, VideoTrimActivity.class));

        assertTrue(activity.isFinishing());
        assertEquals(context.getString(R.string.error_occurred), toast());
    }

    @Test
    public void nextOpensTheEditorWithTheTrimmedVideo() throws Exception {
        VideoTrimActivity activity = openPrepared();
        ExpandTimelineTrimmer trimmer = activity.findViewById(R.id.trimmer);
        // Scrolls by half the timeline's width, so the range no longer starts at 0.
        trimmer.getBinding().thumbnailsScrollView.scrollTo(trimmer.getBinding().timelineFrame.getWidth() / 2, 0);
        idle();

        Button next = activity.findViewById(R.id.button_menu_action);
        assertEquals(context.getString(R.string.next), next.getText().toString());
        next.performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
        VideoSource video = started.getParcelableExtra("extra_video");
        assertNotNull(video);
        assertEquals(trimmer.getRangeStart(), video.getTrimStart());
        assertEquals(trimmer.getRangeStart() + 15000, video.getTrimEnd());
        // The parcel is read as a uri and then the duration, so this depends on VideoSource
        // writing those two first in that order.
        Parcel parcel = Parcel.obtain();
        video.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(Uri.fromFile(new File(context.getCacheDir(), "clip.mp4")), parcel.readParcelable(Uri.class.getClassLoader()));
        assertEquals(CLIP_MS, parcel.readInt());
        parcel.recycle();
        // After starting the editor, the trim screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static String range(int start, int end) {
        // Formats milliseconds as mm:ss; range(5000, 20000) gives "00:05 ~ 00:20", and 75000 ms
        // alone would read "01:15".
        return String.format("%02d:%02d ~ %02d:%02d", start / 60000, start / 1000 % 60, end / 60000, end / 1000 % 60);
    }

    /** Another app's provider that shares videos; the tests give the content of each. */
    public static final class VideoProvider extends ContentProvider {
        /**
         * Stub provider: every uri has type video/mp4, and its content comes from streams
         * registered with the shadow content resolver.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "video/mp4"; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}

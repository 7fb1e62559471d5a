/*
 * Tests ShareActivity under Robolectric with native graphics. Frames and a text layer are handed
 * over through ApplicationLoader as the editor does, and then the real grid, sheets, dialogs and
 * menu are clicked. The GPUImage shadow returns plain copies of each frame and can hold every
 * frame at a semaphore gate. setUp replaces the AsyncTask executor, so export work waits in tasks
 * until runExports or a test's own thread runs it. Results are read from the share folder and
 * decoded GIFs, the content resolver, started intents, toasts and notifications. setUp also clears
 * FileProvider's cached roots, sets up GL ES 2 and the US locale, and tearDown drops the gate.
 */
package me.imgbase.imgplay.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;

import adapter.ShareTargetAdapter;
import analytics.FilterFactory;
import app.effect.BitmapHolder;
import app.effect.Clip;
import app.effect.ExportType;
import app.effect.FilterEffect;
import app.effect.PlayDirection;
import app.effect.ShareTarget;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import me.imgbase.imgplay.android.views.Preview;
import textsticker.ShareActionView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share screen, handed frames as the editor hands them, tried through its views. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShareActivityTest.ShadowGPUImage.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage")
public class ShareActivityTest {
    /** GPUImage filters with OpenGL, which Robolectric does not run: the filter pass hands back a copy. */
    @Implements(GPUImage.class)
    public static class ShadowGPUImage {
        /** When set, each frame waits here: the test decides when the encoder goes on. */
        static Semaphore frameStarted;
        /**
         * Must only be set together with frameStarted: the filter pass checks this field alone and
         * then releases frameStarted without a null check.
         */
        static Semaphore frameGate;

        /**
         * A frame first announces itself on frameStarted, then blocks until the test hands the
         * gate a permit. It returns a new mutable ARGB_8888 copy instead of a filtered image, so
         * frame colours pass through unchanged and can be compared with COLORS.
         */
        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
            if (frameGate != null) {
                frameStarted.release();
                frameGate.acquireUninterruptibly();
            }
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    /**
     * One colour per frame; the index is also the frame's BitmapHolder id. The preview order and
     * the GIF order are both read back by these colours.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE};
    /**
     * The text layer's colour. It is expected in the top-left corner of the preview's text view
     * and of every exported frame.
     */
    private static final int OVERLAY = Color.YELLOW;

    /**
     * The cast requires the test application to be ApplicationLoader, whose putFrameList and
     * putBitmap carry the hand-over.
     */
    private final ApplicationLoader app = (ApplicationLoader) RuntimeEnvironment.getApplication();
    /** Export tasks wait here and run on a worker thread when the test says so. */
    private final List<Runnable> tasks = new ArrayList<>();
    /**
     * Kept so tests can drive lifecycle steps later: configuration change, pause and resume, stop
     * and start.
     */
    private ActivityController<ShareActivity> controller;
    private ShareActivity activity;

    /**
     * overrideExecutor(tasks::add) means no AsyncTask background part runs on its own. The locale
     * is set because the set of targets offered depends on it.
     */
    @Before
    public void setUp() throws ReflectiveOperationException {
        // FileProvider keeps its roots for the process; each test here has a new data folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Screens.openGlEs2();
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        setLocale(Locale.US);
    }

    @After
    public void tearDown() {
        ShadowGPUImage.frameGate = null;
        ShadowGPUImage.frameStarted = null;
    }

    // The editor's hand-over: frames and the rendered text under one holder id, the clip as extra_state

    private ShareActivity launch(Clip clip, int width, int height) {
        // Builds three full-frame bitmaps with holder ids 0, 1 and 2, matching the clip's end
        // frame of 2.
        ArrayList<BitmapHolder> frames = new ArrayList<>();
        for (int i = 0; i < COLORS.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(COLORS[i]);
            BitmapHolder holder = new BitmapHolder(i);
            holder.setBitmap(bitmap);
            frames.add(holder);
        }
        // The text layer: a yellow block in the top-left tenth, transparent elsewhere
        Bitmap text = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new android.graphics.Canvas(text).drawRect(0, 0, width / 10f, height / 10f, paint(OVERLAY));
        // The text bitmap is stored under the same id that putFrameList returns. The activity
        // receives only that id and the clip, so both must be in place before build.
        String holderId = app.putFrameList(frames);
        app.putBitmap(holderId, text);
        Intent intent = new Intent(app, ShareActivity.class);
        intent.putExtra("extra_frames_holder_id", holderId);
        intent.putExtra("extra_state", clip);
        // setup() runs the activity to resumed, and the idle runs whatever it posted, such as the
        // first preview frame.
        controller = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    private ShareActivity launch() {
        // Frame size equals the default clip's size of 300x200, the base for the fitted sizes the
        // tests expect.
        return launch(clip(), 300, 200);
    }

    /**
     * Three frames at 100 ms in boomerang order. That plays as frames 0,1,2,1, so
     * getOutputFrameCount is expected to be 4, as the GIF order RGBG shows.
     */
    private static Clip clip() {
        Clip clip = new Clip();
        clip.setSize(300, 200);
        clip.setEndFrame(2);
        clip.setFrameDuration(100);
        clip.setDirection(PlayDirection.BOOMERANG);
        return clip;
    }

    private static android.graphics.Paint paint(int color) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(color);
        return paint;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void setLocale(Locale locale) {
        // Copies the application's current configuration, so only the locale changes. The
        // application is then told through onConfigurationChanged; the targets test builds
        // ShareTargetAdapter on app after each call.
        Configuration configuration = new Configuration(app.getResources().getConfiguration());
        configuration.setLocale(locale);
        app.onConfigurationChanged(configuration);
    }

    /** Installs an app whose one activity takes what the filter says (none without a filter). */
    private void install(String packageName, IntentFilter filter) {
        // The package is always registered as installed. The optional activity is named
        // packageName plus ".ShareHandler", which the mail test matches.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        if (filter != null) {
            android.content.ComponentName component = new android.content.ComponentName(packageName, packageName + ".ShareHandler");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
            // The category is added because an implicit startActivity intent only resolves to
            // filters that declare CATEGORY_DEFAULT.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    private static IntentFilter sendFilter() throws IntentFilter.MalformedMimeTypeException {
        // ACTION_SEND for any MIME type. The constructor is what declares
        // MalformedMimeTypeException.
        return new IntentFilter(Intent.ACTION_SEND, "*/*");
    }

    // Clicks on the real views

    private void clickTarget(ShareTarget target) {
        // Finds the target by identity and passes the child now shown at that position as
        // convertView. Off screen, getChildAt gives null and the adapter makes a new view. The
        // idle lets the dialog or intent posted by the click appear.
        GridView grid = activity.findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (grid.getAdapter().getItem(i) == target) {
                View view = grid.getAdapter().getView(i, grid.getChildAt(i - grid.getFirstVisiblePosition()), grid);
                grid.performItemClick(view, i, grid.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        throw new AssertionError(target + " is not offered");
    }

    /**
     * Uses each item's toString. chooseType finds a type by ExportType.toString in this list, so
     * the two must agree.
     */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(list.getAdapter().getItem(i).toString());
        }
        return rows;
    }

    private static void clickRow(ListView list, int position) {
        // The item id passed is the position itself, as with the other list clicks here.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /** Picks the type in the export sheet; returns the sheet's rows. */
    private List<String> chooseType(ExportType type) {
        // The latest dialog must be the export sheet. A type it does not offer gives indexOf -1,
        // which makes the row click fail.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        List<String> rows = rows(list);
        clickRow(list, rows.indexOf(type.toString()));
        return rows;
    }

    /** Runs the waiting export tasks on a worker thread, then the main thread's share of them. */
    private void runExports() throws InterruptedException {
        // Each task runs to its end on its own thread, then the main looper runs its posted
        // results. The loop checks again afterwards, so a task queued by those results runs too,
        // until none is left.
        while (!tasks.isEmpty()) {
            Thread worker = new Thread(tasks.remove(0));
            worker.start();
            worker.join();
            idle();
        }
    }

    private File exportGif(ShareTarget target, ExportType type) throws InterruptedException {
        // listFiles gives null while the share folder does not exist yet. The first export then
        // expects exactly one file; otherwise it expects one more than before, for example 1
        // becoming 2.
        File[] before = shareDir().listFiles();
        clickTarget(target);
        chooseType(type);
        runExports();
        File[] after = shareDir().listFiles();
        assertEquals("one new file", before == null ? 1 : before.length + 1, after.length);
        for (File file : after) {
            if (before == null || !java.util.Arrays.asList(before).contains(file)) {
                return file;
            }
        }
        throw new AssertionError();
    }

    /** What goes into the gallery's first image row. */
    private ByteArrayOutputStream catchGallery() {
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // Must be registered before the save runs. Then the write to that gallery row lands in
        // this buffer, which the save test compares byte for byte with the shared file.
        shadowOf(activity.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Images.Media.getContentUri("external_primary"), "1"), gallery);
        return gallery;
    }

    private File shareDir() {
        // Exports are written here under the app's files folder; the tests count and diff its
        // files.
        return new File(app.getFilesDir(), "share");
    }

    private Uri contentUri(File file) {
        // The authority must match the app's FileProvider. EXTRA_STREAM of each send is compared
        // with this URI.
        return FileProvider.getUriForFile(app, "me.imgbase.imgplay.android.fileprovider", file);
    }

    /**
     * Reads the whole file, parses its header, and decodes with a BitmapProvider that allocates
     * new arrays and bitmaps and frees nothing. Each frame needs advance before getNextFrame. It
     * is then copied, so each list entry keeps the image decoded at that step.
     */
    private static List<Bitmap> gifFrames(File file) throws Exception {
        byte[] gif = Files.readAllBytes(file.toPath());
        GifHeader header = new GifHeaderParser().setData(gif).parseHeader();
        StandardGifDecoder decoder = new StandardGifDecoder(new GifDecoder.BitmapProvider() {
            public Bitmap obtain(int width, int height, Bitmap.Config config) {
                return Bitmap.createBitmap(width, height, config);
            }

            public void release(Bitmap bitmap) {
            }

            public byte[] obtainByteArray(int size) {
                return new byte[size];
            }

            public void release(byte[] bytes) {
            }

            public int[] obtainIntArray(int size) {
                return new int[size];
            }

            public void release(int[] array) {
            }
        }, header, ByteBuffer.wrap(gif));
        List<Bitmap> frames = new ArrayList<>();
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            decoder.advance();
            frames.add(decoder.getNextFrame().copy(Bitmap.Config.ARGB_8888, false));
        }
        return frames;
    }

    private static boolean near(int expected, int actual) {
        // Alpha is ignored and each channel may differ by up to 39, which allows for GIF palette
        // shifts. For example, (230,20,10) still counts as red, but (200,0,0) does not.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    private static int differentPixels(Bitmap frame, int color, int left, int top, int right, int bottom) {
        // Counts pixels in the half-open box from left to right and from top to bottom that are
        // not near the colour. 0 means the area is bare, and more than 20 means something is drawn
        // there.
        int count = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                if (!near(color, frame.getPixel(x, y))) {
                    count++;
                }
            }
        }
        return count;
    }

    private View watermarkView() {
        return activity.findViewById(R.id.image_view_watermark);
    }

    private ImageButton removeWatermarkButton() {
        // Returns the first ImageButton child of the preview layout, so another ImageButton added
        // before it there would be returned instead.
        ViewGroup layout = activity.findViewById(R.id.layout_preview);
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof ImageButton) {
                return (ImageButton) layout.getChildAt(i);
            }
        }
        throw new AssertionError("no remove-watermark button");
    }

    /** The app's toasts are styled: their text is in their own text view. */
    private static String toast() {
        // Returns null when no toast was shown. Otherwise it assumes the toast's view is itself
        // the TextView.
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    // 1. The preview

    @Test
    public void previewLoopsTheClipWithItsFilterRotationTextAndWatermark() {
        // Intensity 0.5 must show as image alpha 127, half of 255 with the fraction dropped, and
        // rotation 90 must reach the original frame's view.
        Clip clip = clip();
        clip.setFilter(FilterEffect.BT1);
        clip.setFilterIntensity(0.5f);
        clip.setRotation(90);
        launch(clip, 300, 200);
        Preview preview = activity.findViewById(R.id.preview);
        ImageView original = preview.findViewById(R.id.image_view_original);

        assertSame(FilterFactory.INSTANCE.createFilter(activity, FilterEffect.BT1).getClass(), preview.getImageView().getFilter().getClass());
        assertEquals(127, original.getImageAlpha());
        assertEquals(90f, original.getRotation(), 0f);
        ImageView text = activity.findViewById(R.id.image_view_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(OVERLAY, ((BitmapDrawable) text.getDrawable()).getBitmap().getPixel(1, 1));
        assertEquals(View.VISIBLE, watermarkView().getVisibility());
        assertNotNull(((ImageView) watermarkView()).getDrawable());

        // Boomerang over frames 0..2, one frame each 100 ms, round and round
        StringBuilder shown = new StringBuilder();
        // Eight samples, 100 ms apart, reading the top-left pixel of the shown frame.
        for (int i = 0; i < 8; i++) {
            int color = ((BitmapDrawable) original.getDrawable()).getBitmap().getPixel(0, 0);
            shown.append(color == Color.RED ? 'R' : color == Color.GREEN ? 'G' : color == Color.BLUE ? 'B' : '?');
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The cycle is RGBG, so any eight samples from any starting phase lie inside three rounds
        // of it. For example, GBGRGBGR is found.
        assertTrue(shown.toString(), "RGBGRGBGRGBG".contains(shown));

        // A turned phone keeps the screen and its frames.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // The same instance means the screen handles the rotation itself instead of being
        // recreated, and no new activity is started for it.
        assertSame(activity, controller.get());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // 2. The share targets

    @Test
    public void targetsFollowTheLocaleAndAMissingAppOffersTheStore() {
        // Expected orders per locale; the Chinese set has seven entries and is the only one with
        // MAIL. Korea, China and France are checked on a bare adapter, and the US on the launched
        // screen.
        ShareTarget[] us = {ShareTarget.SAVE, ShareTarget.INSTAGRAM, ShareTarget.FACEBOOK, ShareTarget.TWITTER, ShareTarget.TUMBLR, ShareTarget.WHATSAPP, ShareTarget.MESSENGER, ShareTarget.MORE};
        ShareTarget[] korean = {ShareTarget.SAVE, ShareTarget.KAKAOTALK, ShareTarget.INSTAGRAM, ShareTarget.FACEBOOK, ShareTarget.TWITTER, ShareTarget.LINE, ShareTarget.MESSENGER, ShareTarget.MORE};
        ShareTarget[] china = {ShareTarget.SAVE, ShareTarget.WECHAT, ShareTarget.WEIBO, ShareTarget.QQ, ShareTarget.MAIL, ShareTarget.INSTAGRAM, ShareTarget.MORE};
        ShareTarget[] others = {ShareTarget.SAVE, ShareTarget.INSTAGRAM, ShareTarget.FACEBOOK, ShareTarget.TWITTER, ShareTarget.LINE, ShareTarget.WHATSAPP, ShareTarget.MESSENGER, ShareTarget.MORE};
        setLocale(Locale.KOREA);
        assertArrayEquals(korean, targets(new ShareTargetAdapter(app)));
        setLocale(Locale.CHINA);
        assertArrayEquals(china, targets(new ShareTargetAdapter(app)));
        setLocale(Locale.FRANCE);
        assertArrayEquals(others, targets(new ShareTargetAdapter(app)));
        setLocale(Locale.US);
        launch();
        GridView grid = activity.findViewById(R.id.grid_view);
        assertArrayEquals(us, targets(grid.getAdapter()));
        // A row recycled for another position shows that position's target.
        ShareActionView row = (ShareActionView) grid.getAdapter().getView(1, grid.getChildAt(0), grid);
        assertEquals(ShareTarget.INSTAGRAM, row.getShareAction());

        // No Instagram package is installed here, so the click offers an install dialog titled
        // with the target's label. Its positive button opens the store page for that package.
        clickTarget(ShareTarget.INSTAGRAM);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String label = ShareTarget.INSTAGRAM.getLabel(activity);
        assertEquals(activity.getString(R.string.install_app_title, label), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), store.getData());
    }

    private static ShareTarget[] targets(android.widget.Adapter adapter) {
        // Items must be ShareTarget values, or the cast fails.
        ShareTarget[] targets = new ShareTarget[adapter.getCount()];
        for (int i = 0; i < targets.length; i++) {
            targets[i] = (ShareTarget) adapter.getItem(i);
        }
        return targets;
    }

    // 3. GIF export

    @Test
    public void exportsGifWithOverlayAndWatermarkInPlayOrderAndCachesItPerType() throws Exception {
        // An odd 901 width exercises the rounding of the export sizes. The sheet must offer five
        // types, and the progress maximum equals the four output frames.
        Clip clip = clip();
        clip.setSize(901, 600);
        launch(clip, 901, 600);
        clickTarget(ShareTarget.MORE);
        List<String> rows = chooseType(ExportType.GIF_LOW);
        assertEquals(5, rows.size());
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(clip().getOutputFrameCount(), progress.getMax());
        runExports();
        assertFalse(progress.isShowing());

        File[] files = shareDir().listFiles();
        assertEquals(1, files.length);
        File gif = files[0];
        assertTrue(gif.getName().endsWith(".gif"));
        List<Bitmap> frames = gifFrames(gif);
        // 901x600 at low: a third of each side (300x200), fitted in 240x240
        assertEquals(240, frames.get(0).getWidth());
        assertEquals(160, frames.get(0).getHeight());
        int[] order = {Color.RED, Color.GREEN, Color.BLUE, Color.GREEN};
        assertEquals(order.length, frames.size());
        for (int i = 0; i < order.length; i++) {
            Bitmap frame = frames.get(i);
            // Frame centre (120,80) shows the frame colour. Pixel (4,4) lies in the text block,
            // whose size is a tenth of 240x160, that is 24x16. The top right must be untouched.
            // The bottom-right quarter must differ in more than 20 pixels, where the watermark
            // sits.
            assertTrue("frame " + i, near(order[i], frame.getPixel(120, 80)));
            assertTrue("text on frame " + i, near(OVERLAY, frame.getPixel(4, 4)));
            assertEquals("top right is bare", 0, differentPixels(frame, order[i], 140, 0, 240, 60));
            assertTrue("watermark on frame " + i, differentPixels(frame, order[i], 120, 100, 240, 160) > 20);
        }
        // The MORE target shares through a system chooser that wraps the send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(contentUri(gif), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // The same type again: the file made before, no new export
        clickTarget(ShareTarget.MORE);
        chooseType(ExportType.GIF_LOW);
        // An empty queue proves no export was started; the file from before is shared again.
        assertTrue(tasks.isEmpty());
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(contentUri(gif), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // High: its own file, sized 720 wide with even sides
        File high = exportGif(ShareTarget.MORE, ExportType.GIF_HIGH);
        List<Bitmap> highFrames = gifFrames(high);
        assertEquals(720, highFrames.get(0).getWidth());
        // 600x720/901 is about 479.5, and the height ends at the even 478, not at 480.
        assertEquals(478, highFrames.get(0).getHeight());
    }

    @Test
    public void cancellingTheProgressDialogLeavesNoFile() throws Exception {
        // The gates are set after the task is queued but before it runs, so every frame of this
        // export passes through them.
        launch();
        clickTarget(ShareTarget.MORE);
        chooseType(ExportType.GIF_MEDIUM);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        ShadowGPUImage.frameStarted = new Semaphore(0);
        ShadowGPUImage.frameGate = new Semaphore(0);
        Thread worker = new Thread(tasks.remove(0));
        worker.start();
        // The second frame is on its way when the user cancels
        ShadowGPUImage.frameGate.release();
        ShadowGPUImage.frameStarted.acquire(2);
        idle();
        assertEquals(1, progress.getProgress());
        assertTrue(progressShown());
        // The cancel happens while the worker is blocked. The ten permits released after it free
        // whatever frames are left, so the worker can end and join.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ShadowGPUImage.frameGate.release(10);
        worker.join();
        idle();

        assertFalse(progress.isShowing());
        // Back on the screen later, no progress shows again.
        controller.pause().resume();
        assertFalse(progressShown());
        File[] files = shareDir().listFiles();
        // Either no share folder exists or it is empty, and the cancelled export must not start a
        // share.
        assertTrue(java.util.Arrays.toString(files), files == null || files.length == 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The screen's own spinner over its content. */
    private boolean progressShown() {
        // Looks only at direct children of the content frame, for a ProgressBar that is visible.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof android.widget.ProgressBar && child.getVisibility() == View.VISIBLE) return true;
        }
        return false;
    }

    // 4. Video export

    @Test
    public void videoExportAsksForTheLoopCountAndReportsTheEncoder() throws Exception {
        // Video types ask a second question: how many times to loop.
        launch();
        clickTarget(ShareTarget.SAVE);
        chooseType(ExportType.VIDEO_LOW);
        ListView loops = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // Each row: the loop count and the clip's length (three frames of 100 ms) times it
        List<String> rows = rows(loops);
        assertEquals(4, rows.size());
        int[] counts = {1, 2, 3, 5};
        for (int i = 0; i < counts.length; i++) {
            // The seconds argument is 3 frames times 100 ms times the count, in seconds. For the
            // third row, count 3, that gives 0.9.
            assertEquals(activity.getResources().getQuantityString(R.plurals.video_loop_count, counts[i], counts[i], 3 * 100 * counts[i] * 0.001f), rows.get(i));
        }
        // Row 2 is three loops, and that choice alone queues the export task.
        clickRow(loops, 2);
        assertEquals(1, tasks.size());
        runExports();
        // The frames went into the encoder's input file, fitted in 640x360 in steps of 16; Robolectric has no
        // H.264 encoder, so the export ends in the error message
        for (int i = 0; i < 100 && !activity.getString(R.string.error_occurred).equals(toast()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(activity.getString(R.string.error_occurred), toast());
        controller.pause().resume();
        assertFalse(progressShown());
        File[] frameFiles = app.getCacheDir().listFiles((dir, name) -> name.endsWith(".y4m"));
        assertEquals(1, frameFiles.length);
        String header = new String(Files.readAllBytes(frameFiles[0].toPath()), 0, 40, "US-ASCII");
        // Worked sizes: 300 goes down to 288, which is 18×16, and 200 goes down to 192, which is
        // 12×16. Nothing is scaled up toward 640x360. The header is read as the first 40 bytes of
        // the file.
        assertTrue(header, header.startsWith("YUV4MPEG2 W288 H192 "));
    }

    // 5. Save

    @Test
    public void saveWritesTheGifIntoTheGalleryAndShowsItsSize() throws Exception {
        // The gallery buffer is registered before the export, so the save's write can be caught.
        launch();
        ByteArrayOutputStream gallery = catchGallery();

        File gif = exportGif(ShareTarget.SAVE, ExportType.GIF_HIGH);

        ContentValues values = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(gif.getName(), values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertArrayEquals(Files.readAllBytes(gif.toPath()), gallery.toByteArray());
        assertEquals(activity.getString(R.string.saved_with_file_size, Formatter.formatShortFileSize(activity, gif.length())), toast());
    }

    // 6. Send

    @Test
    public void sendsTheFileToTheChosenAppOrSaysAnErrorOccurred() throws Exception {
        // With checkActivities on, starting an intent that nothing resolves throws instead of
        // being recorded. That is how the WHATSAPP case ends in the error toast.
        shadowOf(app).checkActivities(true);
        install("com.twitter.android", sendFilter());
        install("com.facebook.katana", sendFilter());
        install("com.whatsapp", null);
        launch();

        // TWITTER sends straight to its package with the GIF MIME type and the FileProvider URI.
        File gif = exportGif(ShareTarget.TWITTER, ExportType.GIF_LOW);
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.twitter.android", send.getPackage());
        assertEquals("image/gif", send.getType());
        assertEquals(contentUri(gif), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Facebook without its share class: the package picks its own handler
        exportGif(ShareTarget.FACEBOOK, ExportType.GIF_MEDIUM);
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", send.getPackage());
        assertNull(send.getComponent());

        // An app that takes no shares
        exportGif(ShareTarget.WHATSAPP, ExportType.GIF_HIGH);
        // That package is installed but takes no shares: nothing is recorded as started, and the
        // error toast is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.error_occurred), toast());
    }

    @Test
    public void mailGoesThroughTheMailApp() throws Exception {
        // The mail app is known only through its mailto filter. The China locale is set because
        // only that target list offers MAIL.
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        install("com.example.mail", mailto);
        setLocale(Locale.CHINA);
        launch();

        File gif = exportGif(ShareTarget.MAIL, ExportType.GIF_LOW);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The file still goes out as ACTION_SEND, aimed at the exact component that answered
        // mailto.
        assertEquals(new android.content.ComponentName("com.example.mail", "com.example.mail.ShareHandler"), mail.getComponent());
        assertEquals(contentUri(gif), mail.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    // 7. Remove watermark

    @Test
    public void removeWatermarkOpensProAndTheWatermarkStaysUnpaid() throws Exception {
        // Without the reward flag, the button goes straight to ProActivity for a result.
        launch();
        removeWatermarkButton().performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pro = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ProActivity.class.getName(), pro.intent.getComponent().getClassName());
        // The request code is asserted as the activity uses it; the test then answers it with a
        // cancelled result.
        assertEquals(10004, pro.requestCode);
        shadowOf(activity).receiveResult(pro.intent, android.app.Activity.RESULT_CANCELED, null);
        idle();

        assertEquals(View.VISIBLE, watermarkView().getVisibility());
        File gif = exportGif(ShareTarget.MORE, ExportType.GIF_HIGH);
        Bitmap frame = gifFrames(gif).get(0);
        // After the cancelled upgrade, the bottom-right quarter of the exported red frame still
        // differs from red in more than 20 pixels.
        assertTrue(differentPixels(frame, Color.RED, frame.getWidth() / 2, frame.getHeight() / 2, frame.getWidth(), frame.getHeight()) > 20);
    }

    @Test
    public void withTheRewardFlagTheUserPicksProOrAnAdThatIsNotServedHere() throws Exception {
        // Writes the flag into the remote config instance's defaults map by reflection. The
        // finally block puts "false" back, because that instance outlives this test.
        Field field = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<String, String> values = (Map<String, String>) field.get(FirebaseRemoteConfig.getInstance());
        values.put("android_ad_reward_enabled", "true");
        try {
            launch();
            removeWatermarkButton().performClick();
            idle();
            AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
            List<String> items = rows(choice.getListView());
            assertEquals(2, items.size());
            assertEquals(activity.getString(R.string.pro_upgrade), items.get(0));
            assertEquals(activity.getString(R.string.ad_reward_watermark), items.get(1));
            // The second item asks for a rewarded ad. None is served under Robolectric, so nothing
            // starts and the watermark and its button both stay.
            clickRow(choice.getListView(), 1);
            idle();

            assertNull(shadowOf(activity).getNextStartedActivity());
            assertEquals(View.VISIBLE, watermarkView().getVisibility());
            assertEquals(View.VISIBLE, removeWatermarkButton().getVisibility());
        } finally {
            values.put("android_ad_reward_enabled", "false");
        }
    }

    // 8. Ads

    @Test
    public void theFallbackBannerShowsAndOpensTheStore() {
        launch();
        // The first child of the ad container stays hidden, and the rate banner shown in its place
        // opens the store page of this app.
        assertEquals(View.GONE, ((ViewGroup) activity.findViewById(R.id.layout_ad_container)).getChildAt(0).getVisibility());
        View banner = activity.findViewById(R.id.rate_us_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.findViewById(R.id.button_rate).performClick();
        // The store intent is read from the application's shadow, not from the activity's.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), store.getData());
    }

    // 9. Leaving

    @Test
    public void leavingAsksToDiscardAnUnsavedResult() {
        launch();
        // Closing without a save asks first. Confirming goes to the pick screen with
        // FLAG_ACTIVITY_CLEAR_TOP.
        shadowOf(activity).clickMenuItem(R.id.menu_item_close);
        idle();
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.share_discard_warning), ((TextView) discard.findViewById(android.R.id.message)).getText().toString());
        discard.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PickActivity.class.getName(), pick.getComponent().getClassName());
        assertTrue((pick.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** A second leave, the first one counted before: a GIF is made and shared, then the screen is closed. */
    private void leaveAfterASave() throws Exception {
        // The count is set to 1 before launch, and the export's chooser intent is taken off the
        // queue. That way the next started intent read is the one caused by the close.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_review_trigger_count", 1).commit();
        launch();
        exportGif(ShareTarget.MORE, ExportType.GIF_LOW);
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).clickMenuItem(R.id.menu_item_close);
        idle();
    }

    @Test
    public void theSecondLeaveAfterASaveAsksForARatingOrFeedback() throws Exception {
        leaveAfterASave();
        android.app.AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.rate_question_description), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        android.app.AlertDialog feedback = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.feedback_description), shadowOf(feedback).getMessage().toString());
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        // Asked once: the next leave goes back to the pick screen
        shadowOf(activity).clickMenuItem(R.id.menu_item_close);
        idle();
        assertEquals(PickActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Over the two closes the stored count goes from 1 to 3, and only the first close asked
        // the question.
        assertEquals(3, PreferenceManager.getDefaultSharedPreferences(app).getInt("pref_key_review_trigger_count", 0));
    }

    @Test
    public void theRateAnswerLeadsToTheStore() throws Exception {
        leaveAfterASave();
        // Answering yes leads to a store review dialog, and its positive button opens this app's
        // store page.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        android.app.AlertDialog review = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.store_review_description), shadowOf(review).getMessage().toString());
        review.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Uri.parse("market://details?id=" + app.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void withoutFramesTheScreenGoesBackToPick() {
        // The intent carries no holder id. With the count set as in the rating tests, the screen
        // still only goes back to pick and finishes, and no rating dialog appears.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_review_trigger_count", 1).commit();
        controller = Robolectric.buildActivity(ShareActivity.class, new Intent(app, ShareActivity.class)).setup();
        activity = controller.get();
        idle();
        assertEquals(PickActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // 10. Export in the background

    @Test
    public void anExportInTheBackgroundShowsItsNotice() throws Exception {
        // The export is chosen but not yet run when the screen stops, so the notice shows the
        // saving text. The gallery buffer gives the save a target.
        launch();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        catchGallery();
        clickTarget(ShareTarget.SAVE);
        chooseType(ExportType.GIF_LOW);
        controller.pause().stop();
        idle();
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals(activity.getString(R.string.saving), shadowOf(shown.get(0)).getContentText().toString());

        // Once the task ends, the same single notice is replaced by the saved text. Coming back to
        // the screen removes it.
        runExports();
        shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertTrue(shadowOf(shown.get(0)).getContentText().toString().startsWith("Saved ("));

        controller.start().resume();
        idle();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }
}

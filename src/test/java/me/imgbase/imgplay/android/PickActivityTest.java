/*
 * Runs PickActivity under Robolectric against a MediaStore filled for each test. addMedia inserts
 * rows, writes each file at the path the store assigns and sets date, bucket and duration columns,
 * so the screen's queries see a device-like library. Most tests first call ready, which marks the
 * start guide as seen and grants image and video read access; pickAction picks the start mode
 * through preferences. Loading runs on other threads, so waitFor and waitForGrid keep sleeping and
 * idling the main looper until the grid's list and count text agree. Grid positions are one past
 * the adapter's items: position 0 is the camera cell, so item i sits at position i + 1.
 */
package me.imgbase.imgplay.android;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubePlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import adapter.ShareItemAdapter;
import app.effect.MediaFile;
import app.effect.VideoSource;
import textsticker.StartGuideDialog;

import static me.imgbase.imgplay.android.Screens.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The pick screen's jobs, tried on media put into the MediaStore the way a user's device holds it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickActivityTest {
    /**
     * The collections rows are inserted into; notifying a change on IMAGES makes the screen
     * reload.
     */
    private static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEOS = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    /**
     * The two read permissions ready grants; the permission tests pass one result for each.
     */
    private static final String[] MEDIA_PERMISSIONS = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
    /** A 1x1 GIF. */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, (byte) 0xFF, 0, 0, 0, 0, 0,
            0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0, 0x3B};

    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        // Fetched before each test so the helpers share the same application and resolver.
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    @Test
    public void firstStartShowsTheGuideWhoseStartLeadsToThePermissionCheck() {
        // With no guide preference set, the first start shows the StartGuideDialog.
        PickActivity activity = start();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof StartGuideDialog);
        assertTrue(guide.isShowing());

        // The play link starts the guide video screen and leaves the guide open.
        guide.findViewById(R.id.text_view_guide_play).performClick();
        assertEquals(StartGuideVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isShowing());

        // The start button closes the guide, stores pref_key_start_guide as true and requests
        // permission with request code 1000.
        guide.findViewById(R.id.button_start).performClick();
        assertFalse(guide.isShowing());
        assertTrue(prefs().getBoolean("pref_key_start_guide", false));
        assertEquals(1000, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The guide video screen builds on its own and holds the player view.
        Activity video = Robolectric.buildActivity(StartGuideVideoActivity.class).setup().get();
        assertTrue(video.findViewById(R.id.youtube_view) instanceof YouTubePlayerView);
    }

    @Test
    public void withoutPermissionThePanelAsksAndAGrantLoadsTheGrid() throws Exception {
        // The guide counts as seen but no permission is granted yet.
        guideSeen();
        addPhoto("a.png", Color.RED, "1", "Camera", 100);
        PickActivity activity = start();
        // No dialog shows: the guide is skipped and permission is requested at once with code
        // 1000.
        assertNull(ShadowDialog.getLatestDialog());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1000, asked.requestCode);

        // Both permissions denied shows the permission panel, and its button asks again, giving a
        // new request object.
        activity.onRequestPermissionsResult(1000, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        View panel = activity.findViewById(R.id.layout_permission_state);
        assertEquals(View.VISIBLE, panel.getVisibility());
        activity.findViewById(R.id.button_allow_access).performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(asked, again);

        // The grant is recorded in the shadow before the granted result arrives, so the permission
        // state matches the result; the grid then loads its one photo and the panel hides.
        shadowOf(app).grantPermissions(MEDIA_PERMISSIONS);
        activity.onRequestPermissionsResult(1000, again.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        waitForGrid(activity, 1);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void photosShowNewestFirstWithTheirThumbnailsAndCount() throws Exception {
        ready();
        Uri old = addPhoto("old.png", Color.RED, "1", "Camera", 100);
        Uri latest = addPhoto("new.png", Color.BLUE, "1", "Camera", 200);
        PickActivity activity = start();
        waitForGrid(activity, 2);

        // date_added 200 sorts before 100, so the newer photo is item 0.
        assertEquals(path(latest), items(activity).get(0).getPath());
        assertEquals(path(old), items(activity).get(1).getPath());
        // The count text names the number and kind of items, here "2 photos", and the spinner is
        // hidden once loaded.
        assertEquals("2 photos", text(activity, R.id.text_view_total_count));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_image_select).getVisibility());
        // Thumbnails appear after the list, so the test waits for both. Positions 1 and 2 hold
        // items 0 and 1, blue and red.
        waitFor(() -> thumbnail(activity, 1) != null && thumbnail(activity, 2) != null);
        assertEquals(Color.BLUE, centerColor(thumbnail(activity, 1)));
        assertEquals(Color.RED, centerColor(thumbnail(activity, 2)));
    }

    @Test
    public void theMediaSortSettingOrdersByDateTaken() throws Exception {
        ready();
        // With date_taken sorting, date_added (200 against 100) would put added first, but
        // datetaken 2000 against 1000 puts taken first, so the order shows which column sorts.
        prefs().edit().putString("pref_key_media_sort", "date_taken").commit();
        Uri added = addPhoto("added-last.png", Color.RED, "1", "Camera", 200);
        Uri taken = addPhoto("taken-last.png", Color.BLUE, "1", "Camera", 100);
        setColumn(added, "datetaken", 1000L);
        setColumn(taken, "datetaken", 2000L);
        PickActivity activity = start();
        waitForGrid(activity, 2);

        assertEquals(path(taken), items(activity).get(0).getPath());
    }

    @Test
    public void anEmptyModeSaysSoAndRefreshAndStoreChangesReload() throws Exception {
        ready();
        // In EDIT_GIF mode a library holding only a photo is empty: the empty title, its
        // description and "0 GIFs" show.
        pickAction("EDIT_GIF");
        addPhoto("a.png", Color.RED, "1", "Camera", 100);
        PickActivity activity = start();
        waitFor(() -> activity.findViewById(R.id.layout_empty_state).getVisibility() == View.VISIBLE);
        assertEquals("Gallery, No GIFs", text(activity, R.id.text_view_empty_title));
        assertEquals("There are no GIFs in Gallery.", text(activity, R.id.text_view_empty_description));
        assertEquals("0 GIFs", text(activity, R.id.text_view_total_count));

        // The refresh button reloads: the spinner shows, one GIF fills the grid, the empty layout
        // goes and the spinner hides again.
        addGif("first.gif", "1", "Camera", 200);
        activity.findViewById(R.id.button_refresh).performClick();
        waitFor(() -> activity.findViewById(R.id.progress_bar_image_select).getVisibility() == View.VISIBLE);
        waitForGrid(activity, 1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler_view_image_select).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_empty_state).getVisibility());
        waitFor(() -> activity.findViewById(R.id.progress_bar_image_select).getVisibility() == View.GONE);

        // No refresh this time: a change notification on the images collection is enough to
        // reload, and the grid reaches 2 items of media type 3, the GIF type.
        addGif("second.gif", "1", "Camera", 300);
        resolver.notifyChange(IMAGES, null);
        waitForGrid(activity, 2);
        assertEquals(3, items(activity).get(0).getMediaType());
        assertEquals("2 GIFs", text(activity, R.id.text_view_total_count));
    }

    @Test
    public void anUnreadableMediaStoreShowsTheErrorText() throws Exception {
        ready();
        // Registering a provider under the media store authority routes the screen's queries to
        // UnreadableMediaStore, which gives no cursor.
        Robolectric.setupContentProvider(UnreadableMediaStore.class, MediaStore.AUTHORITY);
        PickActivity activity = start();
        View error = activity.findViewById(R.id.text_view_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // On failure the spinner is hidden and the error text shows.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar_image_select).getVisibility());

        // The text lies over the spinner layer, so a tap on it retries the load.
        int queries = UnreadableMediaStore.queries.get();
        // The touch goes through the decor view at the error text's centre in window coordinates,
        // so whichever view lies on top there gets it. The up comes 50 ms after the down, making a
        // tap.
        int[] at = new int[2];
        error.getLocationInWindow(at);
        float x = at[0] + error.getWidth() / 2f, y = at[1] + error.getHeight() / 2f;
        View window = activity.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // The count grows past the earlier value only if the tap started another query.
        waitFor(() -> UnreadableMediaStore.queries.get() > queries);
    }

    @Test
    public void albumsAreListedAfterTheGalleryAndTheChoiceIsKept() throws Exception {
        ready();
        // Two buckets: Trips (id 11) with one photo and Pets (id 22) with two.
        addPhoto("a.png", Color.RED, "11", "Trips", 100);
        Uri b = addPhoto("b.png", Color.BLUE, "22", "Pets", 200);
        addPhoto("c.png", Color.GREEN, "22", "Pets", 300);
        // Counts local broadcasts with the broadcast_album action; exactly one is expected after
        // the first load.
        AtomicInteger albumLists = countBroadcasts("broadcast_album");
        ActivityController<PickActivity> controller = Robolectric.buildActivity(PickActivity.class).setup();
        PickActivity activity = controller.get();
        waitForGrid(activity, 3);
        waitFor(() -> albumLists.get() == 1);
        assertEquals("Gallery", text(activity, R.id.text_view_album));

        activity.findViewById(R.id.text_view_album).performClick();
        idle();
        // The album menu is the latest popup window, whose content is a ListView.
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            names.add(String.valueOf(menu.getAdapter().getItem(i)));
        }
        // Gallery comes first, then the album names.
        assertEquals(List.of("Gallery", "Pets", "Trips"), names);
        // Picking row 1, Pets, reloads to its two photos, newest first, so b (200) is item 1 after
        // c (300).
        menu.performItemClick(null, 1, menu.getAdapter().getItemId(1));
        waitForGrid(activity, 2);
        assertEquals("Pets", text(activity, R.id.text_view_album));
        assertEquals(path(b), items(activity).get(1).getPath());
        // The first screen is destroyed and a new one opens on Pets again, so the album choice is
        // stored across instances.
        controller.pause().stop().destroy();

        PickActivity next = start();
        waitForGrid(next, 2);
        assertEquals("Pets", text(next, R.id.text_view_album));
    }

    @Test
    public void theTitleDropDownSwitchesToGifsAndTheModeIsKept() throws Exception {
        ready();
        addPhoto("a.png", Color.RED, "1", "Camera", 100);
        addGif("g.gif", "1", "Camera", 200);
        ActivityController<PickActivity> controller = Robolectric.buildActivity(PickActivity.class).setup();
        PickActivity activity = controller.get();
        waitForGrid(activity, 2);
        TextView title = title(activity);
        // The default mode's title is "Photos to GIF".
        assertEquals("Photos to GIF", title.getText().toString());

        // Tapping the title opens the mode selector over a dimmed layer.
        title.performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dimmed_layer).getVisibility());
        // Choosing Edit GIF shows only the GIF, changes the title and count, and stores EDIT_GIF
        // as the start mode.
        findText(activity.findViewById(R.id.pick_action_selector), "Edit GIF").performClick();
        waitForGrid(activity, 1);
        assertEquals(3, items(activity).get(0).getMediaType());
        assertEquals("Edit GIF", title.getText().toString());
        assertEquals("1 GIF", text(activity, R.id.text_view_total_count));
        assertEquals("EDIT_GIF", prefs().getString("pref_key_start_pick_action_type", null));
        controller.pause().stop().destroy();

        // A new screen starts in the stored mode.
        PickActivity next = start();
        waitForGrid(next, 1);
        assertEquals(3, items(next).get(0).getMediaType());
        assertEquals("Edit GIF", title(next).getText().toString());
    }

    @Test
    public void tappedPhotosAreNumberedInPickOrderAndMakeOpensTheEditor() throws Exception {
        ready();
        // Items come newest first: c at position 1, b at 2 and a at 3.
        Uri a = addPhoto("a.png", Color.RED, "1", "Camera", 100);
        Uri b = addPhoto("b.png", Color.GREEN, "1", "Camera", 200);
        addPhoto("c.png", Color.BLUE, "1", "Camera", 300);
        PickActivity activity = start();
        waitForGrid(activity, 3);

        // Tapping a and then c numbers them 1 and 2 in tap order, and b shows no badge.
        tapCell(activity, 3);
        tapCell(activity, 1);
        assertEquals("2 selected", actionModeTitle(activity));
        assertEquals("1", badge(activity, 3).getText().toString());
        assertEquals("2", badge(activity, 1).getText().toString());
        assertEquals(View.INVISIBLE, badge(activity, 2).getVisibility());

        // Select all adds b as number 3. Deselecting c then renumbers b to 2, so the pick order is
        // a, b.
        activity.findViewById(R.id.menu_item_select_all).performClick();
        idle();
        assertEquals("3 selected", actionModeTitle(activity));
        assertEquals("3", badge(activity, 2).getText().toString());
        tapCell(activity, 1);
        assertEquals("2 selected", actionModeTitle(activity));
        assertEquals("2", badge(activity, 2).getText().toString());

        // The action button starts the editor with extra_images in pick order, a then b.
        activity.findViewById(R.id.button_menu_action).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        ArrayList<MediaFile> picked = editor.getParcelableArrayListExtra("extra_images", MediaFile.class);
        assertEquals(2, picked.size());
        assertEquals(path(a), picked.get(0).getPath());
        assertEquals(path(b), picked.get(1).getPath());
        // Once the editor has started, the selection is cleared: a is no longer picked and its
        // badge is hidden.
        idle();
        assertFalse(items(activity).get(2).isSelected());
        assertEquals(View.INVISIBLE, badge(activity, 3).getVisibility());
    }

    @Test
    public void noMoreThanAHundredPhotosCanBePicked() throws Exception {
        ready();
        // date_added runs 0..99, so p99 is item 0 at position 1.
        for (int i = 0; i < 100; i++) {
            addPhoto("p" + i + ".png", Color.GRAY, "1", "Camera", i);
        }
        PickActivity activity = start();
        waitForGrid(activity, 100);
        // The first tap opens the selection bar, whose select-all item then picks all 100.
        tapCell(activity, 1);
        activity.findViewById(R.id.menu_item_select_all).performClick();
        idle();
        assertEquals("100 selected", actionModeTitle(activity));

        // At the cap a further tap on position 2 changes nothing: still 100 are picked, item 1
        // included, and the limit toast shows.
        tapCell(activity, 2);
        assertEquals("You can select up to 100 items.", toast());
        assertEquals("100 selected", actionModeTitle(activity));
        assertTrue(items(activity).get(1).isSelected());
    }

    @Test
    public void aShortVideoOpensTheEditorAndALongOneTheTrimmer() throws Exception {
        ready();
        pickAction("VIDEO_TO_GIF");
        // The long video is 60000 ms at date 100 and the short one 5000 ms at 200, so the short
        // one is item 0 at position 1.
        addVideo("long.mp4", "1", "Camera", 100, 60000);
        addVideo("short.mp4", "1", "Camera", 200, 5000);
        PickActivity activity = start();
        waitForGrid(activity, 2);

        // The 5000 ms video goes straight to the editor as a VideoSource holding its duration and
        // a file URI of its path.
        tapCell(activity, 1);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        VideoSource video = editor.getParcelableExtra("extra_video", VideoSource.class);
        assertEquals(5000, video.getDuration());
        assertEquals(Uri.fromFile(new File(items(activity).get(0).getPath())), video.getUri());

        // The 60000 ms video goes to VideoTrimActivity with its file URI in extra_video_uri.
        tapCell(activity, 2);
        Intent trimmer = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTrimActivity.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(items(activity).get(1).getPath())), trimmer.getParcelableExtra("extra_video_uri", Uri.class));

        // Once its file is deleted the same tap starts nothing and shows the generic error toast.
        assertTrue(new File(items(activity).get(1).getPath()).delete());
        tapCell(activity, 2);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("An error occurred.", toast());
    }

    @Test
    public void aGifOpensTheEditor() throws Exception {
        ready();
        pickAction("EDIT_GIF");
        Uri gif = addGif("a.gif", "1", "Camera", 100);
        PickActivity activity = start();
        waitForGrid(activity, 1);

        tapCell(activity, 1);
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the GIF as a MediaFile in extra_gif, with the path the store gave it.
        assertEquals(path(gif), editor.getParcelableExtra("extra_gif", MediaFile.class).getPath());
    }

    @Test
    public void theCameraRecordsAVideoForTheTrimmer() throws Exception {
        ready();
        // The device is given a camera and an app that handles ACTION_VIDEO_CAPTURE.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        installHandler("com.example.camera", new IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE));
        addPhoto("a.png", Color.RED, "1", "Camera", 100);
        Uri recorded = Uri.parse("content://media/external/video/media/77");
        PickActivity activity = start();
        waitForGrid(activity, 1);

        // Position 0, the camera cell, starts the capture for a result with request code 10002.
        tapCell(activity, 0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        assertEquals(10002, capture.requestCode);
        // A result carrying the recorded content URI is handed to the trimmer unchanged.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(recorded));
        Intent trimmer = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoTrimActivity.class.getName(), trimmer.getComponent().getClassName());
        assertEquals(recorded, trimmer.getParcelableExtra("extra_video_uri", Uri.class));

        // The record button and the drop-down's Camera action start the same capture.
        activity.findViewById(R.id.button_record_new_video).performClick();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        chooseAction(activity, "Camera");
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void theLibraryTakesOnlyVideos() throws Exception {
        ready();
        IntentFilter documents = new IntentFilter(Intent.ACTION_GET_CONTENT);
        documents.addCategory(Intent.CATEGORY_OPENABLE);
        documents.addCategory(Intent.CATEGORY_DEFAULT);
        documents.addDataType("video/*");
        installHandler("com.example.files", documents);
        pickAction("EDIT_GIF");
        Uri photo = addPhoto("a.png", Color.RED, "1", "Camera", 100);
        Uri video = addVideo("v.mp4", "1", "Camera", 200, 3000);
        PickActivity activity = start();
        // EDIT_GIF mode with no GIFs shows the empty state, and Library is reached through the
        // mode drop-down.
        waitFor(() -> activity.findViewById(R.id.layout_empty_state).getVisibility() == View.VISIBLE);

        chooseAction(activity, "Library");
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        assertEquals(10001, pick.requestCode);
        // A video result opens the trimmer. The list of started activities is then cleared, so the
        // null check below sees only what the photo result starts.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(VideoTrimActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clearNextStartedActivities();

        // A photo result starts nothing and toasts that only videos can be used.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Only videos can be used here.", toast());
    }

    @Test
    public void settingsOpenFromTheMenu() {
        ready();
        PickActivity activity = start();
        // The settings menu item starts SettingsActivity.
        activity.findViewById(R.id.menu_item_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** A media store whose queries give no cursor. */
    public static class UnreadableMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Static so the test can read it from outside the provider, before and after its retry
         * tap.
         */
        static final AtomicInteger queries = new AtomicInteger();
        /**
         * Every query is counted and returns null, the case the screen treats as an unreadable
         * store.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { queries.incrementAndGet(); return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private void ready() {
        // Marks the guide as seen and grants both read permissions, so start goes straight to
        // loading.
        guideSeen();
        shadowOf(app).grantPermissions(MEDIA_PERMISSIONS);
    }

    private void guideSeen() {
        // With this flag set, no guide dialog is shown on start.
        prefs().edit().putBoolean("pref_key_start_guide", true).commit();
    }

    private void pickAction(String action) {
        // Stores the start mode by name, such as EDIT_GIF or VIDEO_TO_GIF; it must be written
        // before start for the screen to open in it.
        prefs().edit().putString("pref_key_start_pick_action_type", action).commit();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private static PickActivity start() {
        // setup and then 50 ms of idling, so work posted during start has run.
        PickActivity activity = Robolectric.buildActivity(PickActivity.class).setup().get();
        idle();
        return activity;
    }

    private Uri addPhoto(String name, int color, String bucketId, String bucket, long dateAdded) throws Exception {
        // An 8x8 PNG of one colour, so a thumbnail's centre pixel shows which photo it is.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return addMedia(IMAGES, name, "image/png", bucketId, bucket, dateAdded, png.toByteArray());
    }

    private Uri addGif(String name, String bucketId, String bucket, long dateAdded) throws Exception {
        return addMedia(IMAGES, name, "image/gif", bucketId, bucket, dateAdded, GIF);
    }

    private Uri addVideo(String name, String bucketId, String bucket, long dateAdded, long duration) throws Exception {
        // Four zero bytes: the file only has to exist, and the length in ms goes into the duration
        // column.
        Uri uri = addMedia(VIDEOS, name, "video/mp4", bucketId, bucket, dateAdded, new byte[] {0, 0, 0, 0});
        setColumn(uri, "duration", duration);
        return uri;
    }

    /** A row as the media scanner leaves it, with its file written through the store. */
    private Uri addMedia(Uri collection, String name, String mime, String bucketId, String bucket, long dateAdded, byte[] data) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // Inserting with only name and MIME type makes the store assign a DATA path, read back
        // through path.
        Uri uri = resolver.insert(collection, values);
        File file = new File(path(uri));
        // Parent folders first, then the bytes are written at the path the store chose.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        // A second update sets date_added and the bucket columns, the way a scan would leave them;
        // the screen sorts and groups by these.
        ContentValues more = new ContentValues();
        more.put("date_added", dateAdded);
        more.put("bucket_id", bucketId);
        more.put("bucket_display_name", bucket);
        resolver.update(uri, more, null, null);
        return uri;
    }

    private String path(Uri uri) {
        // Reads the row's DATA column, the file path the store assigned; the try closes the
        // cursor.
        try (Cursor row = resolver.query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
            row.moveToFirst();
            return row.getString(0);
        }
    }

    private void setColumn(Uri uri, String column, long value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        resolver.update(uri, values, null, null);
    }

    private void installHandler(String packageName, IntentFilter filter) {
        // A made-up activity in the given package, added to the package manager if absent.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        // Implicit intents sent with startActivity carry CATEGORY_DEFAULT, so the filter needs it
        // for the intent to resolve here.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private AtomicInteger countBroadcasts(String action) {
        AtomicInteger count = new AtomicInteger();
        // Registered on the app's local broadcast manager and never unregistered, so it counts for
        // the rest of the test.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                count.incrementAndGet();
            }
        }, new IntentFilter(action));
        return count;
    }

    private static void chooseAction(PickActivity activity, String label) {
        // Opens the mode drop-down through the title, then taps the entry showing the label.
        title(activity).performClick();
        idle();
        findText(activity.findViewById(R.id.pick_action_selector), label).performClick();
        idle();
    }

    /** The toolbar's title, which opens the mode drop-down. */
    private static TextView title(PickActivity activity) {
        ViewGroup toolbar = activity.findViewById(R.id.toolbar_pick);
        // Takes the first TextView child of the toolbar as its title; null if there is none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof TextView) {
                return (TextView) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    private static ArrayList<MediaFile> items(PickActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view_image_select);
        // The adapter's own item list, so it shows the result of the latest load.
        return ((ShareItemAdapter) grid.getAdapter()).getItems();
    }

    private static ViewGroup cell(PickActivity activity, int position) {
        RecyclerView grid = activity.findViewById(R.id.recycler_view_image_select);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        // null while no holder is bound at that position, for example before the grid has laid
        // out.
        return holder == null ? null : (ViewGroup) holder.itemView;
    }

    private static void tapCell(PickActivity activity, int position) {
        // A null cell throws here, so callers wait for the grid first.
        cell(activity, position).performClick();
        idle();
    }

    private static Drawable thumbnail(PickActivity activity, int position) {
        ViewGroup cell = cell(activity, position);
        // Child 0 of a cell is its image, and a missing cell gives null so waitFor keeps trying.
        return cell == null ? null : ((ImageView) cell.getChildAt(0)).getDrawable();
    }

    private static TextView badge(PickActivity activity, int position) {
        // Child 3 of a cell is the pick-order badge.
        return (TextView) cell(activity, position).getChildAt(3);
    }

    private static int centerColor(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static String actionModeTitle(PickActivity activity) {
        // The selection bar's title, such as "2 selected".
        return String.valueOf(((ActionBarContextView) activity.findViewById(R.id.action_mode_bar)).getTitle());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static void idle() {
        // 50 ms of virtual time per call, enough for the screen's posted work in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Waits until a load has shown its count of items (the loader fills the list before it reports). */
    private static void waitForGrid(PickActivity activity, int count) throws InterruptedException {
        // startsWith(count + " ") keeps a count of 2 from matching "20 photos".
        waitFor(() -> items(activity).size() == count && text(activity, R.id.text_view_total_count).startsWith(count + " "));
    }

    /** Runs the main looper while the loader threads work, until done holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds, each 10 ms of real sleep plus 50 ms of looper time: about 4 s real and 20 s
        // virtual before the test fails.
        for (int i = 0; i < 400; i++) {
            Thread.sleep(10);
            idle();
            if (done.getAsBoolean()) {
                return;
            }
        }
        fail("the screen did not get there");
    }
}

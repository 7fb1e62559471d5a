/*
 * Robolectric tests that drive the editor's text and crop tools through its own buttons, toolbar
 * actions and touch events, on a two-frame GIF written to the cache. Each test starts with
 * openEditor, which writes the GIF, launches EditorActivity with it as an extra, and waits until
 * both frames are loaded and playing. After every click or gesture, the helpers advance the main
 * looper so that the work it posts runs before the assertions. Results are read back in three
 * places: the state's private texts list, read by reflection; the sticker views in the preview
 * container; and the crop view's rectangle, given in frame pixels.
 */
package me.imgbase.imgplay.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import analytics.GifFrameWriter;
import app.crop.CropFragment;
import app.databinding.TextEditFragmentBinding;
import app.effect.FontItem;
import app.effect.MediaFile;
import app.effect.TextData;
import me.imgbase.imgplay.android.views.CustomCropImageView;
import me.imgbase.imgplay.android.views.Preview;
import textsticker.TextStickerView;

import static me.imgbase.imgplay.android.Screens.findText;
import static me.imgbase.imgplay.android.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The editor's text and crop tools, opened by the editor's own buttons on a GIF made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextCropToolsTest {

    /**
     * The application context; it supplies the cache directory for the GIF and the context for the
     * launch intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void openGlEs2() {
        // Runs before every test, so it comes ahead of any editor being opened.
        Screens.openGlEs2();
    }

    // ---- the editor on a GIF made here

    private File writeGif(int width, int height, int... colors) throws IOException {
        // The file name is fixed, so each call overwrites the previous clip. Each colour gives one
        // frame, filled with that colour and then whitened on its left half. For example,
        // writeGif(320, 240, RED, BLUE) gives two 320x240 frames whose pixels with x below 160 are
        // white.
        File file = new File(context.getCacheDir(), "clip.gif");
        try (FileOutputStream out = new FileOutputStream(file)) {
            GifFrameWriter writer = new GifFrameWriter();
            writer.start(out);
            writer.setRepeat(0);
            writer.setDelay(100);
            for (int color : colors) {
                Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The whole frame is filled first, so the white rectangle drawn next overwrites
                // only the left half.
                frame.eraseColor(color);
                // A white left half tells the frame's sides apart.
                android.graphics.Paint white = new android.graphics.Paint();
                white.setColor(Color.WHITE);
                // The right edge is width / 2f, so for 320 px the white covers x 0 to 160, and the
                // crop tests rely on this to tell left from right on screen.
                new Canvas(frame).drawRect(0, 0, width / 2f, height, white);
                writer.addFrame(frame);
            }
            // Finishing comes inside the try block, so the trailer is written before
            // try-with-resources closes the stream.
            writer.finish();
        }
        return file;
    }

    private static void idle() {
        // Runs main-looper tasks that are due now or within the next 20 ms. Steps that the tests
        // give more time, such as panel switches, call idleFor with longer durations themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private EditorActivity openEditor(int width, int height) throws Exception {
        // Red and blue make exactly two frames, which is the count the wait below checks for.
        File gif = writeGif(width, height, Color.RED, Color.BLUE);
        Intent intent = new Intent(context, EditorActivity.class).putExtra("extra_gif", new MediaFile(3, gif));
        // setup() takes the activity through its creation and resume steps, so its views exist and
        // are laid out before the wait.
        EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        // The tests need both decoded frames and playback running, because the crop tool is
        // checked for pausing it and the crop action for resuming it.
        waitFor(() -> activity.getFrames().size() == 2 && activity.isPlaying());
        return activity;
    }

    private static void clickText(Activity activity, int textRes) {
        // The label is looked up from the string resource, and the assertion message is that
        // label, so a failure names the button that was not found.
        View found = findText(activity.getWindow().getDecorView(), activity.getString(textRes));
        assertNotNull(activity.getString(textRes), found);
        found.performClick();
        idle();
    }

    /**
     * Depth-first pre-order search that checks the view itself before its children and returns the
     * first match, or null when nothing matches. The tests use it to reach the GridView inside a
     * picker without knowing its layout.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The tool's action in the toolbar (Done / Crop). */
    private static void clickMenuAction(EditorActivity activity, int itemId) {
        // The menu item shows a custom action view, so the click goes to the button inside it
        // rather than through menu item selection.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Button action = toolbar.getMenu().findItem(itemId).getActionView().findViewById(R.id.button_menu_action);
        action.performClick();
        idle();
    }

    @SuppressWarnings("unchecked")
    private static List<TextData> clipTexts(EditorActivity activity) throws Exception {
        // getDeclaredField looks only at fields declared on the state's own runtime class.
        // field.get returns the list object itself, so callers see its contents as they stand at
        // the moment they read them.
        Field field = activity.getState().getClass().getDeclaredField("texts");
        field.setAccessible(true);
        return (List<TextData>) field.get(activity.getState());
    }

    private static List<TextStickerView> stickers(EditorActivity activity) {
        // Only direct children of the preview's container are checked, and stickers are returned
        // in child order.
        ViewGroup container = Preview.accessBinding(activity.findViewById(R.id.preview)).container;
        List<TextStickerView> found = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextStickerView) {
                found.add((TextStickerView) container.getChildAt(i));
            }
        }
        return found;
    }

    private static TextEditFragment textEditor(EditorActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_text_edit);
        // Returns null when no fragment sits in the text-edit frame; the tests use this to assert
        // that the tool has closed.
        return fragment instanceof TextEditFragment ? (TextEditFragment) fragment : null;
    }

    private static TextEditFragment openTextTool(EditorActivity activity) {
        // Opens the tool through the main tool button labelled with the layout_text string, then
        // fails the test if no TextEditFragment appears.
        clickText(activity, R.string.layout_text);
        TextEditFragment editor = textEditor(activity);
        assertNotNull(editor);
        return editor;
    }

    private static void tap(View view, float x, float y, long at) {
        // Sends a down and an up at the same point, 50 ms apart in event time. The caller supplies
        // the start time so that two taps can be spaced closely enough to form a double tap.
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        // Sends a down, a move to the halfway point, a move to the end, and an up, 20 ms apart.
        // For example, x 100 with dx -60 goes 100, 70, 40.
        long at = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 40, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(at, at + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    private static void pickInGrid(GridView grid, int position) {
        // The row view comes from the adapter with no view to recycle, and the position doubles as
        // the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        idle();
    }

    // ---- text

    @Test
    public void typingShowsTheKeyboardAndTheTextInTheOutlineView() throws Exception {
        EditorActivity activity = openEditor(320, 240);
        TextEditFragmentBinding binding = openTextTool(activity).binding;

        // Opening the tool focuses the input, raises the soft keyboard and hides the main tools.
        assertTrue(binding.textInput.hasFocus());
        assertTrue(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_main_tools).getVisibility());

        binding.textInput.setText("Hello");
        // The outline view mirrors the input's text as it is typed.
        assertEquals("Hello", binding.outlineText.getText().toString());

        // The keyboard covering the window's bottom 300 px: the panel area takes its height.
        View decor = activity.getWindow().getDecorView();
        // Growing the decor view 300 px past its laid-out height and then firing a global layout
        // makes that 300 px difference reach the keyboard-height handling. For a height H the
        // decor becomes H + 300, and the font container takes 300.
        int height = decor.getHeight();
        decor.layout(0, 0, decor.getWidth(), height + 300);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(300, binding.fontContainer.getLayoutParams().height);
        // Restores the original height, so later layouts in the test see the normal window.
        decor.layout(0, 0, decor.getWidth(), height);
        decor.getViewTreeObserver().dispatchOnGlobalLayout();

        // Another tool takes the keyboard away and shows its panel instead.
        binding.toolbar.colorButton.performClick();
        // The panel switch gets 100 ms rather than the 20 ms of idle before the keyboard and panel
        // are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
        assertEquals(View.VISIBLE, binding.colorPicker.getVisibility());
    }

    @Test
    public void colourPickerSetsTheTextColour() throws Exception {
        EditorActivity activity = openEditor(320, 240);
        TextEditFragmentBinding binding = openTextTool(activity).binding;
        binding.textInput.setText("Red");
        binding.toolbar.colorButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        GridView grid = find(binding.colorPicker, GridView.class);
        String[] colors = activity.getResources().getStringArray(R.array.color_picker_items);
        // The grid holds one entry per colour string in the resource array.
        assertEquals(colors.length, grid.getAdapter().getCount());
        pickInGrid(grid, 3);
        // The expected colour is parsed from the same array entry at index 3 that was clicked.
        int picked = Color.parseColor(colors[3]);
        assertEquals(picked, binding.textInput.getCurrentTextColor());

        clickMenuAction(activity, R.id.menu_item_done);
        // Done stores the chosen colour on the first text in the clip state.
        assertEquals(picked, clipTexts(activity).get(0).getTextColor());
    }

    @Test
    public void chosenFontIsStoredShownAndTakenByTheNextText() throws Exception {
        EditorActivity activity = openEditor(320, 240);
        TextEditFragmentBinding binding = openTextTool(activity).binding;
        binding.textInput.setText("Font");
        binding.toolbar.fontButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, binding.fontPicker.getVisibility());

        GridView grid = find(binding.fontPicker, GridView.class);
        // The entry at position 1 is an English-locale font. That entry is picked, and later it
        // must come back as the selection.
        FontItem font = (FontItem) grid.getAdapter().getItem(1);
        assertEquals(java.util.Locale.ENGLISH, font.getLocale());
        pickInGrid(grid, 1);
        // Picking a font stores its serialized form under pref_key_font in the default shared
        // preferences.
        assertEquals(FontItem.serialize(font),
                PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_key_font", null));
        assertNotEquals(android.graphics.Typeface.DEFAULT, binding.outlineText.getTypeface());

        clickMenuAction(activity, R.id.menu_item_done);
        assertEquals(font, clipTexts(activity).get(0).getFont());

        // The next new text starts in the stored font, marked in the picker.
        TextEditFragmentBinding next = openTextTool(activity).binding;
        next.toolbar.fontButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        GridView nextGrid = find(next.fontPicker, GridView.class);
        // A fresh text tool reads the stored font back, so the picker marks index 1 as selected.
        assertEquals(1, ((adapter.FontPickerAdapter) nextGrid.getAdapter()).indexOfSelected());
    }

    @Test
    public void effectPanelSetsOpacityStrokeBackgroundAndAlignCycles() throws Exception {
        EditorActivity activity = openEditor(320, 240);
        TextEditFragmentBinding binding = openTextTool(activity).binding;
        binding.textInput.setText("Fx");
        binding.toolbar.effectButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, binding.effectSelector.getVisibility());

        SeekBar textOpacity = binding.effectSelector.findViewById(R.id.seek_bar_text_opacity);
        SeekBar strokeWidth = binding.effectSelector.findViewById(R.id.seek_bar_stroke_width);
        SeekBar backgroundOpacity = binding.effectSelector.findViewById(R.id.seek_bar_background_opacity);
        GridView strokeColors = find(binding.effectSelector.findViewById(R.id.color_picker_stroke), GridView.class);
        GridView backgroundColors = find(binding.effectSelector.findViewById(R.id.color_picker_background), GridView.class);
        // The panel's pickers are the small variant.
        assertEquals(activity.getResources().getStringArray(R.array.color_picker_small_items).length,
                strokeColors.getAdapter().getCount());

        // With a max of 100, a progress of 40 reads back as an alpha of 0.4 on the input, as
        // asserted below.
        textOpacity.setProgress(40);
        // A stroke colour on a zero width gives the stroke a width; a background colour on a zero
        // opacity makes it opaque.
        pickInGrid(strokeColors, 2);
        pickInGrid(backgroundColors, 4);
        // Both picks post work, and one more idle lets it settle before the reads.
        idle();
        assertEquals(0.4f, binding.textInput.getAlpha(), 0.001f);
        // The stroke pick on a zero width gives a width of 30 in the outline view.
        assertEquals(30f, binding.outlineText.getTextStrokeWidth(), 0.001f);
        int stroke = (int) strokeColors.getAdapter().getItem(2);
        int background = (int) backgroundColors.getAdapter().getItem(4);
        assertEquals(stroke, binding.outlineText.getTextStrokeColor());
        assertEquals(background, ((android.graphics.drawable.ColorDrawable) binding.outlineText.getBackground()).getColor());
        backgroundOpacity.setProgress(50);
        idle();
        // A background opacity of 50 gives an alpha of 128, since half of 255 is 127.5, which
        // rounds up.
        assertEquals(128, Color.alpha(((android.graphics.drawable.ColorDrawable) binding.outlineText.getBackground()).getColor()));

        // Align: centre, left, right, centre again; the button shows the level.
        int[] gravities = {android.view.Gravity.START | android.view.Gravity.CENTER_VERTICAL,
                android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL, android.view.Gravity.CENTER};
        // Starting at centre (level 0), the clicks give level 1 with START, level 2 with END, and
        // level 0 with CENTER. The fourth click after the loop returns the level to 1, which is
        // why the stored alignment is LEFT.
        for (int i = 0; i < 3; i++) {
            binding.toolbar.alignButton.performClick();
            idle();
            assertEquals((i + 1) % 3, binding.toolbar.alignButton.getDrawable().getLevel());
            assertEquals(gravities[i], binding.outlineText.getGravity());
        }
        binding.toolbar.alignButton.performClick();
        idle();

        clickMenuAction(activity, R.id.menu_item_done);
        // Done copies every panel setting into the stored TextData, including the background
        // opacity of 0.5 from progress 50.
        TextData text = clipTexts(activity).get(0);
        assertEquals(0.4f, text.getTextOpacity(), 0.001f);
        assertEquals(30f, text.getStrokeWidth(), 0.001f);
        assertEquals(stroke, text.getStrokeColor());
        assertEquals(background, text.getBackgroundColor());
        assertEquals(0.5f, text.getBackgroundOpacity(), 0.001f);
        assertEquals(TextData.Alignment.LEFT, text.getAlignment());
    }

    @Test
    public void doneAddsTheTextAsAStickerThatIsChosenEditedAndRemoved() throws Exception {
        EditorActivity activity = openEditor(320, 240);
        TextEditFragmentBinding binding = openTextTool(activity).binding;
        binding.textInput.setText("Hi");
        clickMenuAction(activity, R.id.menu_item_done);

        // Done closes the text tool, brings back the main tools, and adds one text whose id the
        // new sticker carries.
        assertNull(textEditor(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_main_tools).getVisibility());
        List<TextData> texts = clipTexts(activity);
        assertEquals(1, texts.size());
        assertEquals("Hi", texts.get(0).getText());
        List<TextStickerView> stickers = stickers(activity);
        assertEquals(1, stickers.size());
        TextStickerView sticker = stickers.get(0);
        assertEquals(texts.get(0).getId(), sticker.getTextId());

        // Done chooses the new sticker: the text tools replace the main tools.
        View textPanel = activity.findViewById(R.id.layout_text_panel);
        assertEquals(View.VISIBLE, textPanel.getVisibility());
        // The panel's first button (before the tool buttons) lets the sticker go.
        View deselect = ((ViewGroup) ((ViewGroup) textPanel).getChildAt(0)).getChildAt(0);
        // The deselect button is reached as the first child of the panel's first child, so a
        // change to the panel's layout order breaks this lookup.
        assertEquals(View.VISIBLE, deselect.getVisibility());
        deselect.performClick();
        idle();
        assertEquals(View.GONE, textPanel.getVisibility());

        // A tap on the text chooses it again, a double tap opens it in the text tool.
        sticker.draw(new Canvas(Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888)));
        // The taps land at the sticker's centre, where the drawn text sits.
        float x = sticker.getWidth() / 2f;
        float y = sticker.getHeight() / 2f;
        tap(sticker, x, y, SystemClock.uptimeMillis());
        // The 400 ms wait lets the single tap complete as a tap of its own, apart from the double
        // tap that follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, textPanel.getVisibility());
        long at = SystemClock.uptimeMillis();
        // Two taps 120 ms apart count as a double tap and open the sticker's text in the tool.
        tap(sticker, x, y, at);
        tap(sticker, x, y, at + 120);
        idle();
        TextEditFragment editor = textEditor(activity);
        assertNotNull(editor);
        assertEquals("Hi", editor.binding.textInput.getText().toString());

        // Emptied, the text and its sticker go.
        editor.binding.textInput.setText("");
        // Done on emptied text removes both the stored text and its sticker, leaving zero of each.
        clickMenuAction(activity, R.id.menu_item_done);
        assertEquals(0, clipTexts(activity).size());
        assertEquals(0, stickers(activity).size());
    }

    @Test
    public void doneOnAnEmptyTextAddsNothing() throws Exception {
        EditorActivity activity = openEditor(320, 240);
        openTextTool(activity);
        // Done with nothing typed closes the tool and adds neither a text nor a sticker.
        clickMenuAction(activity, R.id.menu_item_done);
        assertNull(textEditor(activity));
        assertEquals(0, clipTexts(activity).size());
        assertEquals(0, stickers(activity).size());
    }

    // ---- crop

    private static CropFragment openCropTool(EditorActivity activity) {
        // Opens the crop tool through its labelled main tool button and fails the test unless a
        // CropFragment fills the crop frame.
        clickText(activity, R.string.crop);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_crop);
        assertTrue(fragment instanceof CropFragment);
        return (CropFragment) fragment;
    }

    /** The view's scale from frame pixels to screen pixels (the frame fitted inside the padding). */
    private static float scale(CustomCropImageView view, int turnedWidth, int turnedHeight) {
        // The smaller of the horizontal and vertical fit ratios. For example, a 1000x600 content
        // area with a 320x240 frame gives min(3.125, 2.5) = 2.5. Callers pass the sizes swapped
        // when the picture is turned a quarter.
        return Math.min((view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / (float) turnedWidth,
                (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / (float) turnedHeight);
    }

    private static AlertDialog pickRatio(CropFragment crop, String label) {
        // Opens the ratio dialog, clicks the entry whose label matches, and returns the dialog so
        // its labels can be read. If no entry matches, fail throws, so the trailing return is
        // never reached.
        crop.requireView().findViewById(R.id.button_ratio).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return dialog;
            }
        }
        fail("no ratio " + label);
        return null;
    }

    @Test
    public void cropViewShowsTheFrameUnderAMovableRectangle() throws Exception {
        EditorActivity activity = openEditor(320, 240);
        Bitmap frame = activity.getFrames().get(0).getBitmap();
        CropFragment crop = openCropTool(activity);
        // Opening the crop tool pauses playback.
        assertFalse(activity.isPlaying());
        CustomCropImageView view = crop.requireView().findViewById(R.id.crop_image_view);
        // The rectangle starts as the whole frame, in frame pixels rather than screen pixels, and
        // the reset button stays hidden until something changes.
        assertEquals(new Rect(0, 0, frame.getWidth(), frame.getHeight()), view.getCropRect());
        View reset = crop.requireView().findViewById(R.id.button_reset);
        assertEquals(View.GONE, reset.getVisibility());

        // The frame is drawn in the view.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        // The frame is centred in the view, so the view's left quarter falls on the frame's white
        // half and the right quarter falls on its coloured half.
        assertEquals(Color.WHITE, shown.getPixel(view.getWidth() / 4, view.getHeight() / 2));
        assertNotEquals(Color.WHITE, shown.getPixel(view.getWidth() * 3 / 4, view.getHeight() / 2));

        // Dragging the right edge in narrows the rectangle; letting go shows the reset button.
        float s = scale(view, frame.getWidth(), frame.getHeight());
        // The frame's right edge on screen is the view's centre plus half the scaled width. For
        // example, a 1080 px view with s = 3 gives 540 + 480 = 1020. Dragging in by 60 screen px
        // then moves the right edge in by 60 / 3 = 20 frame px, to 300, within 2.
        float right = view.getWidth() / 2f + frame.getWidth() * s / 2f;
        drag(view, right - 2, view.getHeight() / 2f, -60, 0);
        Rect narrowed = view.getCropRect();
        assertEquals(0, narrowed.left);
        assertEquals(frame.getWidth() - Math.round(60 / s), narrowed.right, 2);
        assertEquals(frame.getHeight(), narrowed.height());
        assertEquals(View.VISIBLE, reset.getVisibility());

        // Dragging inside moves it, stopping at the frame's side.
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, 200, 0);
        // The 200 px drag overshoots, so the rectangle stops with its right edge on the frame's
        // right side and keeps its width within 1.
        Rect moved = view.getCropRect();
        assertEquals(narrowed.width(), moved.width(), 1);
        assertEquals(frame.getWidth(), moved.right);
    }

    @Test
    public void ratioDialogFixesTheRectanglesRatioInThePicturesOrientation() throws Exception {
        EditorActivity activity = openEditor(320, 240);
        Bitmap frame = activity.getFrames().get(0).getBitmap();
        CropFragment crop = openCropTool(activity);
        CustomCropImageView view = crop.requireView().findViewById(R.id.crop_image_view);

        AlertDialog dialog = pickRatio(crop, "16:9");
        ListView list = dialog.getListView();
        String[] labels = new String[list.getAdapter().getCount()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = list.getAdapter().getItem(i).toString();
        }
        // The dialog lists the ratios in this fixed order, with Free and Original first.
        assertEquals("[Free, Original, 1:1, 3:2, 5:3, 4:3, 5:4, 7:5, 16:9]", java.util.Arrays.toString(labels));
        Rect wide = view.getCropRect();
        // On the 320x240 frame, 16:9 takes the full width of 320 with a height of about 180.
        assertEquals(frame.getWidth(), wide.width());
        assertEquals(16f / 9f, wide.width() / (float) wide.height(), 0.02f);

        // A resize keeps the ratio.
        float s = scale(view, frame.getWidth(), frame.getHeight());
        float right = view.getWidth() / 2f + frame.getWidth() * s / 2f;
        // The same right-edge drag shrinks the width, and the height follows so that 16:9 holds
        // within 0.03.
        drag(view, right - 2, view.getHeight() / 2f, -60, 0);
        Rect resized = view.getCropRect();
        assertTrue(resized.width() < wide.width());
        assertEquals(16f / 9f, resized.width() / (float) resized.height(), 0.03f);

        // Turned a quarter, the landscape frame stands upright: the ratios turn with it.
        crop.requireView().findViewById(R.id.button_rotate).performClick();
        // After a quarter turn the frame shows as 240 wide and 320 tall. A 3:4 crop as shown is
        // therefore 4:3 in frame pixels and takes the full 240 height.
        idle();
        pickRatio(crop, "3:4");
        Rect upright = view.getCropRect();
        // In the unturned frame's pixels a 3:4 upright crop is 4:3.
        assertEquals(4f / 3f, upright.width() / (float) upright.height(), 0.02f);
        assertEquals(frame.getHeight(), upright.height());

        // Free lets the rectangle take any shape again.
        pickRatio(crop, "Free");
        // Starts 2 px inside the top edge of the turned frame, whose on-screen height is the
        // frame's width times the turned scale, and drags it down 40 px. In the turned picture the
        // shown vertical axis is the frame's x axis, so the crop's width shrinks while its height
        // stays the same.
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f - frame.getWidth() * scale(view, frame.getHeight(), frame.getWidth()) / 2f + 2, 0, 40);
        Rect free = view.getCropRect();
        assertEquals(upright.height(), free.height());
        assertTrue(free.width() < upright.width());
    }

    @Test
    public void rotateTurnsByAQuarterAndResetGoesBack() throws Exception {
        EditorActivity activity = openEditor(320, 240);
        Bitmap frame = activity.getFrames().get(0).getBitmap();
        CropFragment crop = openCropTool(activity);
        CustomCropImageView view = crop.requireView().findViewById(R.id.crop_image_view);
        View rotate = crop.requireView().findViewById(R.id.button_rotate);
        View reset = crop.requireView().findViewById(R.id.button_reset);

        int[] turns = {90, 180, 270, 0};
        // Each click adds 90 degrees, the fourth returns to 0, and turning alone never changes the
        // crop rectangle.
        for (int degrees : turns) {
            rotate.performClick();
            idle();
            assertEquals(degrees, view.getRotatedDegrees());
            assertEquals(new Rect(0, 0, frame.getWidth(), frame.getHeight()), view.getCropRect());
        }
        // Turned once, "Original" keeps the whole turned picture.
        rotate.performClick();
        // Turned to 90, Original covers the whole turned picture, which is still the whole frame
        // in frame pixels.
        idle();
        pickRatio(crop, "Original");
        assertEquals(new Rect(0, 0, frame.getWidth(), frame.getHeight()), view.getCropRect());
        pickRatio(crop, "1:1");
        // Choosing 1:1 changes the rectangle, so the reset button shows.
        assertEquals(View.VISIBLE, reset.getVisibility());

        reset.performClick();
        // Reset restores 0 degrees and the whole frame, and hides the reset button again.
        idle();
        assertEquals(0, view.getRotatedDegrees());
        assertEquals(new Rect(0, 0, frame.getWidth(), frame.getHeight()), view.getCropRect());
        assertEquals(View.GONE, reset.getVisibility());
    }

    @Test
    public void cropGoesToTheClipAndThePreviewAndExportSizeFollow() throws Exception {
        EditorActivity activity = openEditor(320, 240);
        Bitmap frame = activity.getFrames().get(0).getBitmap();
        CropFragment crop = openCropTool(activity);
        pickRatio(crop, "16:9");
        // Turned upright, the ratio turns with the picture: 9:16 as shown, 16:9 in the frame.
        crop.requireView().findViewById(R.id.button_rotate).performClick();
        // 16:9 on 320x240 gives about 320x180. After turning, the rectangle stays 16:9 in frame
        // pixels but is shorter than 240, so it fits upright as 9:16.
        idle();
        CustomCropImageView view = crop.requireView().findViewById(R.id.crop_image_view);
        Rect chosen = view.getCropRect();
        assertEquals(16f / 9f, chosen.width() / (float) chosen.height(), 0.02f);
        assertTrue(chosen.height() < frame.getHeight());

        // The crop action closes the tool and stores the rectangle and the 90-degree turn in the
        // state.
        clickMenuAction(activity, R.id.menu_item_crop);
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_crop));
        assertEquals(chosen, activity.getState().getCrop());
        assertEquals(90, activity.getState().getRotation());
        // The exported picture stands upright.
        assertEquals(chosen.height(), activity.getState().getSize().getWidth());
        // Because of the quarter turn, the export size swaps the rectangle's sides: its width is
        // the crop height and its height is the crop width.
        assertEquals(chosen.width(), activity.getState().getSize().getHeight());

        // Playing again, every frame is shown cut to the rectangle.
        waitFor(activity::isPlaying);
        Preview preview = activity.findViewById(R.id.preview);
        for (int i = 0; i < 2; i++) {
            // Two 100 ms steps let the preview show more than one frame, and each shown bitmap has
            // the crop's size.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Bitmap shown = ((android.graphics.drawable.BitmapDrawable) Preview.accessBinding(preview).imageViewOriginal.getDrawable()).getBitmap();
            assertEquals(chosen.width(), shown.getWidth());
            assertEquals(chosen.height(), shown.getHeight());
        }
        // The turn is applied as the image view's rotation, not to the bitmap, which keeps the
        // crop's unturned size.
        assertEquals(90f, Preview.accessBinding(preview).imageViewOriginal.getRotation(), 0.01f);

        // The whole frame again is no crop.
        CropFragment again = openCropTool(activity);
        // Reset makes the rectangle the whole frame again. The crop action then stores no crop and
        // a rotation of 0, so the export width returns to the frame's 320.
        again.requireView().findViewById(R.id.button_reset).performClick();
        idle();
        clickMenuAction(activity, R.id.menu_item_crop);
        assertFalse(activity.getState().hasCrop());
        assertEquals(0, activity.getState().getRotation());
        assertEquals(frame.getWidth(), activity.getState().getSize().getWidth());
    }
}

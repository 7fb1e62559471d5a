/*
 * Drives ProActivity under Robolectric to check its unpaid and bought screens, the price-driven
 * buy button, the purchase token cached in default preferences, and the result it returns to the
 * editor and share screens. Each test picks the billing answer by setting
 * BillingClient.testPaidProductId before the activity opens, and the After hook clears it again.
 * Every check drains the main looper with idle() before reading views, so posted work has run
 * first. Analytics calls are observed as ShadowLog entries under the FirebaseAnalytics tag.
 */
package me.imgbase.imgplay.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import analytics.GifFrameWriter;
import app.effect.BitmapHolder;
import app.effect.Clip;
import app.effect.FilterEffect;
import app.effect.MediaFile;
import me.imgbase.imgplay.android.views.FilterSelector;
import prefs.PrefsHelper;

import static me.imgbase.imgplay.android.Screens.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pro screen over the stand-in billing, which answers unpaid unless a test sets it paid. */
@RunWith(RobolectricTestRunner.class)
public class ProActivityTest {
    /**
     * Preference key the tests read the purchase token from; the paid case expects
     * "test-purchase-token" there and the unpaid case an empty value.
     */
    private static final String TOKEN = "pref_key_purchase_pro_token";

    /**
     * Runs after every test, pass or fail; the field is static and outlives the test instance, so
     * without this a paid answer would carry into the next test.
     */
    @After
    public void unpaid() {
        BillingClient.testPaidProductId = null;
    }

    /**
     * setup() takes the activity through create, start, resume and visible, then the looper is
     * drained so queued answers reach the views before the caller asserts.
     */
    private static ProActivity open() {
        ProActivity activity = Robolectric.buildActivity(ProActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Runs every task queued on the main looper so far; without it, posted UI updates would
        // still be pending at the assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        // The found view is cast to TextView, so the id must name a TextView or a subclass such as
        // Button; an id missing from the layout throws a NullPointerException.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return PrefsHelper.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
        // Keeps each message in logged order, so a test can look for a string such as "event
        // Profeature_Purchase" anywhere in the run.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events.add(item.msg);
        }
        return events;
    }


    @Test
    public void unpaidStoreShowsTheNotBoughtState() {
        ProActivity activity = open();
        Button button = activity.findViewById(R.id.button_purchase);

        assertEquals(activity.getString(R.string.pro_upgrade), text(activity, R.id.text_view_pro_title));
        assertEquals(activity.getString(R.string.pro_upgrade_message), text(activity, R.id.text_view_pro_description));
        // The product query has answered (no price without a catalogue), so "loading" is gone.
        assertEquals(activity.getString(R.string.price_purchase_pro, ""), button.getText().toString());
        // With no product details the button stays disabled.
        assertFalse(button.isEnabled());
        // The "" default covers both an absent key and an empty stored value, so either way no
        // token counts as cached.
        assertEquals("", prefs().getString(TOKEN, ""));
    }

    @Test
    public void anEmptyPriceKeepsTheBuyButtonOff() {
        ProActivity activity = open();

        // An empty price made at run time, not the "" literal.
        activity.onPriceLoaded(new String(""), null);
        idle();
        // The button stays off, so emptiness is judged by content: a new String("") is not the
        // same reference as the "" literal.
        assertFalse(activity.findViewById(R.id.button_purchase).isEnabled());
    }

    @Test
    public void paidStoreShowsTheBoughtStateAndCachesThePurchase() {
        // Set before open() so the first purchase query already reports the product as owned.
        BillingClient.testPaidProductId = "pro_p0";
        ProActivity activity = open();

        assertEquals(activity.getString(R.string.thank_you), text(activity, R.id.text_view_pro_title));
        assertEquals(activity.getString(R.string.already_purchased_desc), text(activity, R.id.text_view_pro_description));
        assertEquals(activity.getString(R.string.already_purchased), text(activity, R.id.button_purchase));
        // The button is disabled in the bought state too, so no second purchase can start from
        // this screen.
        assertFalse(activity.findViewById(R.id.button_purchase).isEnabled());
        assertEquals("test-purchase-token", prefs().getString(TOKEN, ""));
    }

    @Test
    public void aCachedPurchaseDoesNotOutliveTheAppStart() {
        // commit() writes synchronously, so both values are stored before the application start
        // runs.
        prefs().edit().putString("pref_key_purchase_pro_order_id", "GPA.old").putString(TOKEN, "old-token").commit();
        // Re-running the application's onCreate acts as a new app start; the upgrade title shows
        // the stored order id and token no longer grant the bought state.
        RuntimeEnvironment.getApplication().onCreate();
        ProActivity activity = open();

        assertEquals(activity.getString(R.string.pro_upgrade), text(activity, R.id.text_view_pro_title));
    }

    @Test
    public void buyNeedsTheProductDetailsAndTheStandInNeverBuys() throws Exception {
        ProActivity activity = open();
        Button button = activity.findViewById(R.id.button_purchase);

        // This first click comes before any product details exist, so no purchase event may be
        // logged.
        button.performClick();
        idle();
        assertFalse(events().contains("event Profeature_Purchase"));

        // The offer and the details are built through their constructors by reflection, giving a
        // price of "$1.99" and the product id "pro_p0" without a store query.
        ProductDetails.OneTimePurchaseOfferDetails offer = ReflectionHelpers.callConstructor(
                ProductDetails.OneTimePurchaseOfferDetails.class, ClassParameter.from(String.class, "$1.99"));
        ProductDetails details = ReflectionHelpers.callConstructor(ProductDetails.class,
                ClassParameter.from(String.class, "pro_p0"),
                ClassParameter.from(ProductDetails.OneTimePurchaseOfferDetails.class, offer));
        // Handing in the price and the details turns the button on and puts "$1.99" into its text.
        activity.onPriceLoaded("$1.99", details);
        idle();
        assertTrue(button.isEnabled());
        assertEquals(activity.getString(R.string.price_purchase_pro, "$1.99"), button.getText().toString());

        button.performClick();
        idle();
        // The second click logs the purchase event, then a failure event with ITEM_UNAVAILABLE as
        // its detail, and the title stays at the upgrade text because nothing was bought.
        assertTrue(events().contains("event Profeature_Purchase"));
        assertTrue(events().contains("event Profeature_PurchaseFail detail=" + BillingClient.BillingResponseCode.ITEM_UNAVAILABLE));
        assertEquals(activity.getString(R.string.pro_upgrade), text(activity, R.id.text_view_pro_title));
    }

    @Test
    public void backReturnsResultOk() {
        ProActivity activity = open();

        // The toolbar home item works as back: the activity sets RESULT_OK and finishes.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromTheBoughtScreenOpensTheEditorsProFilters() throws Exception {
        Screens.openGlEs2();
        // A one-frame, 40x30, all-red GIF with a delay of 100 is written to the cache dir, giving
        // the editor a real file to decode.
        File gif = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.gif");
        try (FileOutputStream out = new FileOutputStream(gif)) {
            GifFrameWriter writer = new GifFrameWriter();
            writer.start(out);
            writer.setDelay(100);
            Bitmap frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.RED);
            writer.addFrame(frame);
            writer.finish();
        }
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditorActivity.class).putExtra("extra_gif", new MediaFile(3, gif));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, open).setup().get();
        // Drains the looper every 20 ms until the editor holds at least one frame, giving up after
        // 30000 ms; the steps after it run on whatever has loaded by then.
        for (long end = System.currentTimeMillis() + 30000; editor.getFrames().size() < 1 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        FilterSelector filters = editor.findViewById(R.id.filter_selector);
        // Before purchase the selector unlocks free filters only.
        assertEquals(FilterEffect.FilterAccessLevel.FREE, FilterSelector.unlockTypeOf(filters));

        // A pro filter opens the pro screen for a result; it is bought there and left with back.
        findText(editor.getWindow().getDecorView(), editor.getString(R.string.layout_filter)).performClick();
        idle();
        RecyclerView list = editor.findViewById(R.id.recycler_filter);
        // AR1's adapter position is its ordinal; scrolling there first binds its row, because
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.scrollToPosition(FilterEffect.AR1.ordinal());
        idle();
        list.findViewHolderForAdapterPosition(FilterEffect.AR1.ordinal()).itemView.performClick();
        idle();
        // The intent the editor started for a result is reused, so the pro screen opens from that
        // request and its result can be handed back to the editor.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        BillingClient.testPaidProductId = "pro_p0";
        ProActivity pro = Robolectric.buildActivity(ProActivity.class, request.intent).setup().get();
        idle();
        shadowOf(pro).clickMenuItem(android.R.id.home);
        // Robolectric does not route results between activities by itself; receiveResult gives the
        // editor the pro screen's result code, with no data.
        shadowOf(editor).receiveResult(request.intent, shadowOf(pro).getResultCode(), null);
        idle();

        // After the result the selector unlocks pro filters.
        assertEquals(FilterEffect.FilterAccessLevel.PRO, FilterSelector.unlockTypeOf(filters));
    }

    @Test
    public void backFromTheBoughtScreenLiftsTheSharesWatermark() {
        Screens.openGlEs2();
        ApplicationLoader app = (ApplicationLoader) RuntimeEnvironment.getApplication();
        BitmapHolder holder = new BitmapHolder(0);
        holder.setBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        ArrayList<BitmapHolder> frames = new ArrayList<>();
        frames.add(holder);
        // The one-frame list and a bitmap are stored under the same id in the application, and the
        // share screen is given that id through its extra.
        String holderId = app.putFrameList(frames);
        app.putBitmap(holderId, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        Intent open = new Intent(app, ShareActivity.class).putExtra("extra_frames_holder_id", holderId).putExtra("extra_state", new Clip());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
        idle();
        View watermark = share.findViewById(R.id.image_view_watermark);
        // The watermark is visible while unpaid.
        assertEquals(View.VISIBLE, watermark.getVisibility());

        ViewGroup preview = share.findViewById(R.id.layout_preview);
        // Clicks every ImageButton that is a direct child of the preview; the next line expects
        // one of them to have started the pro screen for a result.
        for (int i = 0; i < preview.getChildCount(); i++) {
            if (preview.getChildAt(i) instanceof ImageButton) {
                preview.getChildAt(i).performClick();
            }
        }
        ShadowActivity.IntentForResult request = shadowOf(share).getNextStartedActivityForResult();
        BillingClient.testPaidProductId = "pro_p0";
        ProActivity pro = Robolectric.buildActivity(ProActivity.class, request.intent).setup().get();
        idle();
        shadowOf(pro).clickMenuItem(android.R.id.home);
        shadowOf(share).receiveResult(request.intent, shadowOf(pro).getResultCode(), null);
        idle();

        // The watermark is hidden once the bought result has come back.
        assertEquals(View.GONE, watermark.getVisibility());
    }

    @Test
    public void resetConsumesThePurchaseOnlyWithTheTestFeature() {
        BillingClient.testPaidProductId = "pro_p0";
        ProActivity activity = open();

        // The app's test_feature is off: the cached purchase is blanked, nothing is consumed.
        shadowOf(activity).clickMenuItem(R.id.menu_item_reset);
        idle();
        // With a null default this proves the key is still present and set to "", not removed.
        assertEquals("", prefs().getString(TOKEN, null));
        // No toast appears when nothing was consumed.
        assertNull(ShadowToast.getLatestToast());

        Resources base = activity.getResources();
        // Reports true for R.bool.test_feature and passes every other id on to the real resources.
        Resources testFeatureOn = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.test_feature || super.getBoolean(id);
            }
        };
        // Replaces the Resources object that AppCompatActivity keeps in mResources, so the second
        // reset sees test_feature on.
        ReflectionHelpers.setField(AppCompatActivity.class, activity, "mResources", testFeatureOn);
        shadowOf(activity).clickMenuItem(R.id.menu_item_reset);
        idle();
        Toast toast = ShadowToast.getLatestToast();
        // The toast text shows the consume call reported success.
        assertEquals("reset success = true", ((TextView) toast.getView()).getText().toString());
    }
}

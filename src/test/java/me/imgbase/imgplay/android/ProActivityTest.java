package me.imgbase.imgplay.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Looper;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pro screen over the stand-in billing, which answers unpaid unless a test sets it paid. */
@RunWith(RobolectricTestRunner.class)
public class ProActivityTest {
    private static final String TOKEN = "pref_key_purchase_pro_token";

    @After
    public void unpaid() {
        BillingClient.testPaidProductId = null;
    }

    private static ProActivity open() {
        ProActivity activity = Robolectric.buildActivity(ProActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static SharedPreferences prefs() {
        return PrefsHelper.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static List<String> events() {
        List<String> events = new ArrayList<>();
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
        assertFalse(button.isEnabled());
        assertEquals("", prefs().getString(TOKEN, ""));
    }

    @Test
    public void paidStoreShowsTheBoughtStateAndCachesThePurchase() {
        BillingClient.testPaidProductId = "pro_p0";
        ProActivity activity = open();

        assertEquals(activity.getString(R.string.thank_you), text(activity, R.id.text_view_pro_title));
        assertEquals(activity.getString(R.string.already_purchased_desc), text(activity, R.id.text_view_pro_description));
        assertEquals(activity.getString(R.string.already_purchased), text(activity, R.id.button_purchase));
        assertFalse(activity.findViewById(R.id.button_purchase).isEnabled());
        assertEquals("test-purchase-token", prefs().getString(TOKEN, ""));
    }

    @Test
    public void aCachedPurchaseDoesNotOutliveTheAppStart() {
        prefs().edit().putString("pref_key_purchase_pro_order_id", "GPA.old").putString(TOKEN, "old-token").commit();
        RuntimeEnvironment.getApplication().onCreate();
        ProActivity activity = open();

        assertEquals(activity.getString(R.string.pro_upgrade), text(activity, R.id.text_view_pro_title));
    }

    @Test
    public void buyNeedsTheProductDetailsAndTheStandInNeverBuys() throws Exception {
        ProActivity activity = open();
        Button button = activity.findViewById(R.id.button_purchase);

        button.performClick();
        idle();
        assertFalse(events().contains("event Profeature_Purchase"));

        ProductDetails.OneTimePurchaseOfferDetails offer = ReflectionHelpers.callConstructor(
                ProductDetails.OneTimePurchaseOfferDetails.class, ClassParameter.from(String.class, "$1.99"));
        ProductDetails details = ReflectionHelpers.callConstructor(ProductDetails.class,
                ClassParameter.from(String.class, "pro_p0"),
                ClassParameter.from(ProductDetails.OneTimePurchaseOfferDetails.class, offer));
        activity.onPriceLoaded("$1.99", details);
        idle();
        assertTrue(button.isEnabled());
        assertEquals(activity.getString(R.string.price_purchase_pro, "$1.99"), button.getText().toString());

        button.performClick();
        idle();
        assertTrue(events().contains("event Profeature_Purchase"));
        assertTrue(events().contains("event Profeature_PurchaseFail detail=" + BillingClient.BillingResponseCode.ITEM_UNAVAILABLE));
        assertEquals(activity.getString(R.string.pro_upgrade), text(activity, R.id.text_view_pro_title));
    }

    @Test
    public void backReturnsResultOk() {
        ProActivity activity = open();

        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetConsumesThePurchaseOnlyWithTheTestFeature() {
        BillingClient.testPaidProductId = "pro_p0";
        ProActivity activity = open();

        // The app's test_feature is off: the cached purchase is blanked, nothing is consumed.
        shadowOf(activity).clickMenuItem(R.id.menu_item_reset);
        idle();
        assertEquals("", prefs().getString(TOKEN, null));
        assertNull(ShadowToast.getLatestToast());

        Resources base = activity.getResources();
        Resources testFeatureOn = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public boolean getBoolean(int id) {
                return id == R.bool.test_feature || super.getBoolean(id);
            }
        };
        ReflectionHelpers.setField(AppCompatActivity.class, activity, "mResources", testFeatureOn);
        shadowOf(activity).clickMenuItem(R.id.menu_item_reset);
        idle();
        Toast toast = ShadowToast.getLatestToast();
        assertEquals("reset success = true", ((TextView) toast.getView()).getText().toString());
    }
}

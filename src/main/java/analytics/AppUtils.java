/*
 * Static helpers shared across the app: bitmap scaling, cropping, rotation and flattening, dp
 * scaling, aspect-fit size math, video frame-rate probing, package and intent lookups, store and
 * feedback intents, analytics logging, posting to the app handler and duration formatting. The
 * only state is density, which stays 1.0 until init runs, so scaleDp returns unscaled values
 * before then. Kotlin-style $default bridges fill in omitted arguments from a bit mask and route
 * through the shared INSTANCE.
 */
package analytics;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.effect.Clip;
import app.effect.Dimensions;

import kotlin.jvm.internal.Intrinsics;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.List;

import util.PurchaseUtils;
import me.imgbase.imgplay.android.ApplicationLoader;
import me.imgbase.imgplay.android.R;
import prefs.PrefsHelper;
import kotlin.text.StringsKt;

public final class AppUtils {


    /**
     * Pixels per dp, written only by init. The starting value of 1.0 makes scaleDp return its
     * input unchanged until then.
     */
    private static float density = 1.0f;

    private AppUtils() {
    }


    /**
     * Sets the shared static density; call it before relying on scaleDp.
     */
    public static void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        density = context.getResources().getDisplayMetrics().density;
    }


    /**
     * Returns a new bitmap of the same size in the given config. It is first filled black, then
     * the source is drawn over it at the origin, so transparent or translucent pixels end up
     * blended onto black. The source bitmap is left unchanged.
     */
    public static Bitmap flattenOnBlack(Bitmap bitmap, Bitmap.Config config) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(config, "config");

        Bitmap bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Intrinsics.checkNotNullExpressionValue(bmp, "createBitmap(...)");

        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        // opaque black
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);

        canvas.drawRect(0.0f, 0.0f, canvas.getWidth(), canvas.getHeight(), paint);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);

        return bmp;
    }

    /**
     * When the size already matches and the config is known, it returns a mutable copy instead of
     * rescaling. Otherwise it scales with filtering to exactly width by height, which may change
     * the aspect ratio.
     */
    public static Bitmap scaleTo(Bitmap bitmap, int width, int height) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Bitmap.Config config = bitmap.getConfig();
        Bitmap copy;
        if (bitmap.getWidth() == width && bitmap.getHeight() == height && config != null) {
            copy = bitmap.copy(config, true);
            Intrinsics.checkNotNull(copy);
        } else {
            copy = Bitmap.createScaledBitmap(bitmap, width, height, true);
            Intrinsics.checkNotNull(copy);
        }
        return copy;
    }

    public static Bitmap cropBitmap(Bitmap bitmap, Rect rect) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(rect, "rect");
        // The rect must lie inside the bitmap with positive width and height, or
        // Bitmap.createBitmap throws IllegalArgumentException.
        Bitmap createBitmap = Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
        Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(...)");
        return createBitmap;
    }

    /**
     * Rotates by the clip's rotation in degrees. With a crop, only that region is taken and then
     * rotated; without one, the whole bitmap is. Filtering is on and the output size follows the
     * rotated bounds, so a 90 degree turn of 400 by 300 gives 300 by 400.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, Clip state) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(state, "state");
        Matrix matrix = new Matrix();
        matrix.postRotate(state.getRotation());
        if (state.hasCrop()) {
            Bitmap createBitmap = Bitmap.createBitmap(bitmap, state.getCrop().left, state.getCrop().top, state.getCrop().width(), state.getCrop().height(), matrix, true);
            Intrinsics.checkNotNull(createBitmap);
            return createBitmap;
        }
        Bitmap createBitmap2 = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        Intrinsics.checkNotNull(createBitmap2);
        return createBitmap2;
    }

    public static float scaleDp(float value) {
        // Zero is returned as is. Example: 16 dp at density 2.75 gives 44.0.
        return value != 0.0f ? value * density : 0.0f;
    }

    public static Bitmap fitBitmap$default(AppUtils appUtils, Bitmap bitmap, int targetWidth, int targetHeight, boolean forceScale, int mask, Object marker) {
        // Bit 8 marks the fourth argument as omitted, so forceScale falls back to false; other
        // bits are ignored.
        if ((mask & 8) != 0) {
            forceScale = false;
        }
        return appUtils.fitBitmap(bitmap, targetWidth, targetHeight, forceScale);
    }

    public static Bitmap fitBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        return fitBitmap$default(INSTANCE, bitmap, targetWidth, targetHeight, false, 8, null);
    }

    /**
     * Fits the bitmap inside the target box while keeping its aspect ratio. It compares the
     * target's height-to-width ratio with the source's, scales by the tighter side and recomputes
     * the other target side.
     */
    public static Bitmap fitBitmap(Bitmap bitmap, int targetWidth, int targetHeight, boolean forceScale) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float srcWidth = width;
        float srcHeight = height;
        float scale;

        // Example: a 1000 by 500 source into 200 by 200 has ratios 1.0 and 0.5, so scale is 0.2
        // and the target becomes 200 by 100.
        if ((float) targetHeight / targetWidth > srcHeight / srcWidth) {
            scale = targetWidth / srcWidth;
            targetHeight = Math.round(srcHeight * scale);
        } else {
            scale = targetHeight / srcHeight;
            targetWidth = Math.round(srcWidth * scale);
        }
        Bitmap.Config config = bitmap.getConfig();
        Bitmap copy;
        // Never upscale unless forced; just copy the original
        if (scale >= 1.0f && !forceScale && config != null) {
            copy = bitmap.copy(config, true);
            Intrinsics.checkNotNull(copy);
        } else {
            copy = INSTANCE.scaleTo(bitmap, targetWidth, targetHeight);
        }
        return copy;
    }

    /**
     * Same aspect-fit math as fitBitmap, but on sizes only and without the no-upscale rule. 1000
     * by 500 into 200 by 200 gives 200 by 100, and 100 by 50 into the same box also gives 200 by
     * 100.
     */
    public static Dimensions computeFitSize(int width, int height, int maxWidth, int maxHeight) {
        float srcHeight = height;
        float srcWidth = width;

        float dstHeight = maxHeight;
        float dstWidth = maxWidth;

        if (dstHeight / dstWidth > srcHeight / srcWidth) {
            maxHeight = Math.round(srcHeight * (dstWidth / srcWidth));
        } else {
            maxWidth = Math.round(srcWidth * (dstHeight / srcHeight));
        }
        return new Dimensions(maxWidth, maxHeight);
    }

    public static int getFrameDelay(Context context, Uri uri) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uri, "uri");
        // The fps preference is stored as a string, defaults to 10 and caps the video's own rate.
        // A stored value that is not an integer makes parseInt throw NumberFormatException.
        String fpsSetting = PrefsHelper.getDefaultSharedPreferences(context).getString("pref_key_video_fps", "10");
        int maxFps = Integer.parseInt(fpsSetting != null ? fpsSetting : "10");
        // Example: a 30 fps video with the default cap of 10 gives round(150 / 10 * 1000) = 15000.
        // A rate of 0 gives an infinite quotient, which Math.round turns into Integer.MAX_VALUE.
        return Math.round(150f / Math.min(getVideoFps(context, uri), maxFps) * 1000.0f);
    }

    public static String getMimeType(String url) {
        Intrinsics.checkNotNullParameter(url, "url");

        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String mimeType = "*/*";
        if (extension != null) {
            String mimeTypeFromExtension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            if (mimeTypeFromExtension != null) {
                mimeType = mimeTypeFromExtension;
            }
        }
        return mimeType;
    }

    /**
     * Returns the legacy integer versionCode as a string, or an empty string when no package info
     * comes back. Any throwable inside, including the checked NameNotFoundException and a null
     * context, is rethrown unchanged through rethrow$ without being declared.
     */
    public static String getVersionCode(Context context) {
        String versionCode = "";
        try {
            Intrinsics.checkNotNullParameter(context, "context");

            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                versionCode = String.valueOf(packageInfo.versionCode);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
        return versionCode;
    }

    public static int getVideoFps(Context context, Uri uri) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(uri, "uri");
        MediaExtractor mediaExtractor = new MediaExtractor();
        // 30 is kept when no video track reports a frame-rate or when the source cannot be opened.
        int fps = 30;
        try {
            mediaExtractor.setDataSource(context, uri, null);
            int trackCount = mediaExtractor.getTrackCount();
            int i = 0;
            while (i < trackCount) {
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i);
                Intrinsics.checkNotNullExpressionValue(trackFormat, "getTrackFormat(...)");
                String mime = trackFormat.getString("mime");
                // Every track is checked and the loop never stops early, so with several video
                // tracks the last one that reports a frame-rate wins.
                if (mime != null && StringsKt.startsWith(mime, "video/", false) && trackFormat.containsKey("frame-rate")) {
                    fps = trackFormat.getInteger("frame-rate");
                }
                i++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Released in finally so the extractor's native resources are freed on both the
            // success path and the IOException path.
            mediaExtractor.release();
        }
        return fps;
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the same set
        // startActivity considers for an implicit intent.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        Intrinsics.checkNotNullExpressionValue(activities, "queryIntentActivities(...)");
        return activities.size() > 0;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        PackageManager pm = context.getPackageManager();
        try {
            // Only whether the lookup succeeds matters; NameNotFoundException means the package is
            // absent.
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void rateApp(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        String packageName = context.getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "getPackageName(...)");
        openStoreListing(context, packageName);
    }

    public static void openStoreListing(Context context, String packageName) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(packageName, "packageName");
        Intent intent = new Intent("android.intent.action.VIEW");
        // Uses the market scheme. startActivity throws ActivityNotFoundException when no installed
        // app handles that URI.
        intent.setData(Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
    }

    public static int percent(int max, int value) {
        // Example: 30 of 120 gives 25. A max of 0 gives 0 when value is 0, and
        // Integer.MAX_VALUE when it is positive.
        return Math.round(((float) value / max) * 100.0f);
    }

    public static double diagonal(int width, int height) {
        // Example: 3 by 4 gives 5.0.
        return Math.sqrt((double) ((width * width) + (height * height)));
    }

    public static void postOnMain(Runnable runnable) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        postDelayed(runnable, 0L);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        Intrinsics.checkNotNullParameter(runnable, "runnable");
        // A zero delay uses post rather than postDelayed. Both queue the runnable on
        // ApplicationLoader's app handler instead of running it in place.
        if (delayMillis == 0L) {
            ApplicationLoader.Companion.getAppHandler().post(runnable);
        } else {
            ApplicationLoader.Companion.getAppHandler().postDelayed(runnable, delayMillis);
        }
    }

    public static void logEvent$default(AppUtils appUtils, FirebaseAnalytics analytics, String action, String label, boolean flag, int mask, Object marker) {
        // Bit 4 replaces an omitted label with an empty string so the non-null check in logEvent
        // passes, and bit 8 resets the flag. The two-argument overload passes 12, which sets both
        // bits.
        if ((mask & 4) != 0) {
            label = "";
        }
        if ((mask & 8) != 0) {
            flag = false;
        }
        appUtils.logEvent(analytics, action, label, flag);
    }

    public static void logEvent(FirebaseAnalytics analytics, String action) {
        logEvent$default(INSTANCE, analytics, action, null, false, 12, null);
    }

    public static void logEvent(FirebaseAnalytics analytics, String action, String label) {
        logEvent$default(INSTANCE, analytics, action, label, false, 8, null);
    }

    public static void logEvent(FirebaseAnalytics analytics, String action, String label, boolean flag) {
        Intrinsics.checkNotNullParameter(analytics, "analytics");
        Intrinsics.checkNotNullParameter(action, "action");
        Intrinsics.checkNotNullParameter(label, "label");
        Bundle bundle = new Bundle();
        // The detail parameter is added only when PurchaseUtils.isNotEmpty accepts the label, so
        // an event may be logged with an empty bundle.
        if (PurchaseUtils.isNotEmpty(label)) {
            bundle.putString("detail", label);
        }
        analytics.logEvent(action, bundle);
    }

    public static void sendFeedbackEmail(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        StringBuilder sb = new StringBuilder();
        String packageName = context.getResources().getString(R.string.app_name);
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        String release = Build.VERSION.RELEASE;
        // The body opens with four blank lines, followed by the device, OS, app version and
        // language details.
        sb.append("\n\n\n\nApp Name : " + packageName + " Android\nDevice : " + manufacturer + " " + model + "\nOS version : " + release + "\nAPP version : " + ApplicationLoader.Companion.getVersionName() + "\nLanguage : " + ApplicationLoader.Companion.getLocale() + "\n");

        // The saved pro order id is appended only when one is stored.
        String orderId = PrefsHelper.getDefaultSharedPreferences(context).getString("pref_key_purchase_pro_order_id", "");
        if (PurchaseUtils.isNotEmpty(orderId)) {
            sb.append("Pro Order ID : " + orderId + "\n");
        }

        // SENDTO with a mailto URI limits handlers to email apps. startActivity throws
        // ActivityNotFoundException if none is installed.
        Intent intent = new Intent("android.intent.action.SENDTO", Uri.fromParts("mailto", "feedback@mail.example", (String) null));
        intent.putExtra("android.intent.extra.SUBJECT", "");
        intent.putExtra("android.intent.extra.TEXT", sb.toString());
        context.startActivity(intent);
    }

    /**
     * Example: 125000 ms is 2 minutes 5 seconds and formats as 02:05.
     */
    public static String formatDuration(long millis) {
        // Only minutes and seconds are formatted, so whole hours are not shown.
        // A length is no time of day, so it is formatted in UTC and the device's zone plays no part.
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", ApplicationLoader.Companion.getLocale());
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        String format = formatter.format(new Date(millis));
        Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }

    /**
     * Target of the $default bridges and of fitBitmap's call to scaleTo. The class has no instance
     * fields, so calls through it only reach the static methods.
     */
    public static final AppUtils INSTANCE = new AppUtils();

    /** Rethrows any throwable, checked or not, without declaring it. */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

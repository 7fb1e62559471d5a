/*
 * Application subclass that, when the process starts, publishes the application context, a
 * main-looper Handler, a version value and the version name in static fields. Those fields are
 * read through the static getters or the Companion. Each instance also keeps two concurrent maps
 * for passing frame lists and bitmaps by string key: putFrameList returns a fresh random key, and
 * takeFrameList gives the list back once; putBitmap uses a key the caller chooses, and takeBitmap
 * removes it. Before onCreate runs, the Companion's context and handler getters throw, while
 * locale and versionName keep their static defaults.
 */
package me.imgbase.imgplay.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;

import analytics.AppUtils;
import utils.DataUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Application class holding the app-wide context, handler, locale and
 * version info, and temporary stores for frame lists and bitmaps.
 */
public final class ApplicationLoader extends Application {
    /**
     * Holder whose getters forward to the static getters at the end of the class.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Written once in onCreate; volatile so that threads other than the main one see the stored
     * context.
     */
    private static volatile Context appContext;

    /**
     * Handler bound to the main looper, created in onCreate and null before it.
     */
    private static volatile Handler mainHandler;

    /**
     * Zero until onCreate stores the value DataUtils.getYearClass returns for this context.
     */
    private static int versionCode;

    /**
     * Entries stay until takeFrameList removes them; the concurrent map lets any thread put and
     * take.
     */
    private final ConcurrentHashMap<String, ArrayList> frameListStore;

    /**
     * Keyed by ids the callers choose, so a put under an existing id replaces the earlier bitmap.
     */
    private final ConcurrentHashMap<String, Bitmap> bitmapStore;

    /**
     * Random UUID string, fixed for the life of this Application instance.
     */
    private final String instanceId;

    /**
     * Starts as Locale.getDefault() from the static block and is replaced on each configuration
     * change.
     */
    private static Locale locale;

    /**
     * Empty string until onCreate reads this app's package info.
     */
    private static String versionName;

    /**
     * Creates a random instance id and the frame list and bitmap stores.
     */
    public ApplicationLoader() {
        String string = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(string, "toString(...)");
        this.instanceId = string;
        this.frameListStore = new ConcurrentHashMap<>();
        this.bitmapStore = new ConcurrentHashMap<>();
    }

    /**
     * Removes and returns the frame list stored under the key.
     */
    public final ArrayList takeFrameList(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // Returns null for a key that was never stored or was already taken, because each take
        // also removes the entry.
        ArrayList arrayList = frameListStore.get(key);
        frameListStore.remove(key);
        return arrayList;
    }

    public final String getInstanceId() {
        return instanceId;
    }

    /**
     * Removes and returns the bitmap stored under the key.
     */
    public final Bitmap takeBitmap(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        Bitmap bitmap = bitmapStore.get(key);
        bitmapStore.remove(key);
        return bitmap;
    }

    /**
     * Stores the frame list under a new random key and returns the key.
     */
    public final String putFrameList(ArrayList frameList) {
        Intrinsics.checkNotNullParameter(frameList, "frameList");
        // Each call creates a new random key, so storing the same list twice yields two separate
        // entries.
        String uuid = UUID.randomUUID().toString();
        Intrinsics.checkNotNullExpressionValue(uuid, "toString(...)");

        frameListStore.put(uuid, frameList);
        return uuid;
    }

    /**
     * Stores the bitmap under the given id.
     */
    public final void putBitmap(String dataHolderId, Bitmap bitmap) {
        Intrinsics.checkNotNullParameter(dataHolderId, "dataHolderId");
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        // Replaces any bitmap already stored under this id.
        bitmapStore.put(dataHolderId, bitmap);
    }

    /**
     * {@inheritDoc}
     * sets the locale
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Intrinsics.checkNotNullParameter(newConfig, "newConfig");
        super.onConfigurationChanged(newConfig);
        // Only the first locale of the new configuration is kept; checkNotNull throws if that
        // entry is null.
        Locale locale2 = newConfig.getLocales().get(0);
        Intrinsics.checkNotNull(locale2);
        locale = locale2;
    }

    /**
     * {@inheritDoc}
     * Stores the application context and initializes some instances
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Context applicationContext = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
        // The context and handler are set first, so later steps of onCreate can already read them
        // through the getters.
        appContext = applicationContext;
        mainHandler = new Handler(getApplicationContext().getMainLooper());
        // versionCode takes the DataUtils.getYearClass result rather than a field of the package
        // info.
        versionCode = DataUtils.getYearClass(getApplicationContext());
        AppUtils appUtils = AppUtils.INSTANCE;
        Context applicationContext2 = getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext2, "getApplicationContext(...)");
        appUtils.init(applicationContext2);
        try {
            // Looks up this app's own package; a NameNotFoundException is only logged and leaves
            // versionName as the empty default.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                // String.valueOf turns a null versionName into the text "null" instead of leaving
                // the field empty.
                versionName = String.valueOf(packageInfo.versionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Both purchase keys are overwritten with empty strings on every process start; apply
        // writes them without blocking onCreate.
        SharedPreferences.Editor edit = PrefsHelper.getDefaultSharedPreferences(getApplicationContext()).edit();
        edit.putString("pref_key_purchase_pro_order_id", "");
        edit.putString("pref_key_purchase_pro_token", "");
        edit.apply();
        // Once per process: the service stays to hear when the app's task is removed, and cleans up.
        try {
            startService(new Intent(this, LifeService.class));
        } catch (IllegalStateException e) {
            // A process started in the background may not start services (API 26+).
            e.printStackTrace();
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final Context getAppContext() {
            // When onCreate has not yet run, throwUninitializedPropertyAccessException throws, so
            // the return null below it is never reached.
            Context context = ApplicationLoader.getAppContext();
            if (context != null) {
                return context;
            }
            Intrinsics.throwUninitializedPropertyAccessException("applicationContext");
            return null;
        }

        public final Handler getAppHandler() {
            // Same pattern as getAppContext: throws before onCreate has created the handler.
            Handler handler = ApplicationLoader.getAppHandler();
            if (handler != null) {
                return handler;
            }
            Intrinsics.throwUninitializedPropertyAccessException("applicationHandler");
            return null;
        }

        public final String getVersionName() {
            return ApplicationLoader.getVersionName();
        }

        public final int getVersionCode() {
            return ApplicationLoader.getVersionCode();
        }

        public final Locale getLocale() {
            return ApplicationLoader.getLocale();
        }
    }

    static {
        // Gives locale and versionName usable values before onCreate or any configuration change
        // sets them.
        Locale locale2 = Locale.getDefault();
        Intrinsics.checkNotNullExpressionValue(locale2, "getDefault(...)");
        locale = locale2;
        versionName = "";
    }

    public static final Context getAppContext() {
        // Returns null before onCreate; the Companion getter throws instead.
        return appContext;
    }

    public static final Handler getAppHandler() {
        return mainHandler;
    }

    public static final String getVersionName() {
        return versionName;
    }

    public static final int getVersionCode() {
        return versionCode;
    }

    public static final Locale getLocale() {
        return locale;
    }
}

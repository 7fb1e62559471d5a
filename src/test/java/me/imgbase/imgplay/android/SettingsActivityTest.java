/*
 * Drives SettingsActivity under Robolectric and checks what tapping each preference row starts,
 * what the list preferences store and log, and the licence text. open() must run first in each
 * test, because click and choose go through the fragment it finds. click taps the real list row
 * and returns the one intent that tap started. choose goes through click, then picks from the
 * dialog that opens. logged reads analytics events back from Robolectric's log under the
 * FirebaseAnalytics tag.
 */
package me.imgbase.imgplay.android;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import analytics.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import prefs.PrefsHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen: each entry does what SettingsFragment says; the licences screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Set by open(); every helper below reads these fields, so none of them works before open()
     * has run.
     */
    private SettingsActivity activity;
    private PreferenceFragment fragment;

    /**
     * setup() takes the activity through create, start and resume. The idle that follows runs work
     * posted to the main thread, so the preference fragment is attached before it is looked up in
     * R.id.content.
     */
    private void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the preference's row in the list, as a user does. */
    private Intent click(String key) {
        // Rows are matched by identity against the fragment's own Preference object. A key that is
        // not shown in the list ends in the AssertionError below, not in a null.
        Preference preference = fragment.findPreference(key);
        ListView list = fragment.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                // getNextStartedActivity hands each started intent out only once. Successive
                // clicks in one test therefore each see only their own intent, or null when the
                // tap started nothing.
                return shadowOf(activity).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row for " + key);
    }

    /** Picks the item of the list preference's dialog. */
    private void choose(String key, int item) {
        // The intent returned by click is dropped: a list preference opens its choice dialog
        // instead of starting an activity.
        click(key);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, item, item);
        idle();
    }

    private boolean logged(String event) {
        // A message counts only when it equals "event " plus the name exactly, so any prefix or
        // suffix on the event name fails the check.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.equals("event " + event)) {
                return true;
            }
        }
        return false;
    }

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    @Test
    public void settingsEntriesOpenWhatTheySay() {
        // The Context alias is used to build the expected component names and strings from the
        // running app.
        open();
        Context context = activity;

        // Each click is asserted at once, so a row that starts nothing fails with a
        // NullPointerException on the returned intent.
        assertEquals(new ComponentName(context, ProActivity.class), click("pref_key_pro_features").getComponent());
        assertTrue(logged("Setting_Profeature"));
        assertView(context.getString(R.string.faq_url), click("pref_key_faq"));
        assertEquals(new ComponentName(context, StartGuideVideoActivity.class), click("pref_key_tutorial_video").getComponent());
        assertView("market://details?id=" + context.getPackageName(), click("pref_key_rate"));
        assertView("https://twitter.com/exampleapp", click("pref_key_twitter"));
        assertView("https://instagram.com/_u/sampleaccount", click("pref_key_instagram"));
        assertView("https://www.facebook.com/exampleapp", click("pref_key_facebook"));

        // The feedback mail puts the address in the mailto part. Its body must carry the device
        // line built from Build and the app version, which is 1.0 under the test build.
        Intent mail = click("pref_key_send_feedback");
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.contains("Device : " + Build.MANUFACTURER + " " + Build.MODEL));
        assertTrue(body, body.contains("APP version : 1.0"));
        assertEquals("feedback@mail.example", fragment.findPreference("pref_key_send_feedback").getSummary());

        // The version row opens nothing; the test checks only that its summary shows the version
        // name.
        assertEquals("1.0", fragment.findPreference("pref_key_version").getSummary());
    }

    @Test
    public void facebookOpensTheAppWhenItIsThere() {
        // Registers a handler for the fb scheme, with CATEGORY_DEFAULT so that implicit VIEW
        // intents match it. This happens before open(), so the package manager already answers
        // when the row is tapped.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("fb");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.IntentUriHandler");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(facebook);
        packages.addIntentFilterForActivity(facebook, filter);
        open();

        // With the handler present, the row aims at that package through the fb scheme instead of
        // the web address checked in the first test.
        Intent intent = click("pref_key_facebook");

        assertEquals("com.facebook.katana", intent.getPackage());
        assertEquals("fb", intent.getData().getScheme());
    }

    @Test
    public void videoFpsAndMediaSortAreStoredWhereTheirReadersLook() throws Exception {
        // The fake track reports 60 fps, but the expected delays follow the stored setting. The
        // default 10 fps gives 15000, and 30 fps gives 5000, a third of it.
        open();
        Uri video = Uri.parse("content://media/external/video/media/7");
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 60);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(activity, video, null), format, new byte[0]);
        // The trim screen's frame step at the default 10 fps.
        assertEquals(15000, AppUtils.getFrameDelay(activity, video));

        // The item indices count from zero: the fifth entry of the fps dialog must be the "30"
        // value, and the second entry of the sort dialog must be date_taken.
        choose("pref_key_video_fps", 4);
        choose("pref_key_media_sort", 1);

        // The two settings are read from different stores on purpose. The fps setting is read
        // through PrefsHelper, and the sort setting through androidx's default preferences, each
        // where its reader looks.
        SharedPreferences prefs = PrefsHelper.getDefaultSharedPreferences(activity);
        assertEquals("30", prefs.getString("pref_key_video_fps", null));
        assertEquals(5000, AppUtils.getFrameDelay(activity, video));
        assertEquals("30 fps", fragment.findPreference("pref_key_video_fps").getSummary());
        assertTrue(logged("Setting_VideoFPS_30"));
        assertEquals("date_taken", androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_key_media_sort", null));
        assertTrue(logged("Setting_MediaSort_date_taken"));
    }

    @Test
    public void licencesShowTheLicenceTextLineByLine() throws Exception {
        // The licences row must start LicenseActivity, and that same intent is then used to build
        // the activity.
        open();
        Intent intent = click("pref_key_licenses");
        assertEquals(new ComponentName(activity, LicenseActivity.class), intent.getComponent());

        LicenseActivity licenses = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
        idle();

        // Each line of the raw resource is added back with a trailing '\n', the last line
        // included. The screen's text must match that exactly, final newline and all.
        StringBuilder expected = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(licenses.getResources().openRawResource(R.raw.license)))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                expected.append(line).append('\n');
            }
        }
        String shown = ((TextView) licenses.findViewById(R.id.text_view)).getText().toString();
        assertEquals(expected.toString(), shown);
        assertTrue(shown.contains("Apache License, Version 2.0"));
    }
}

/*
 * Builds the settings screen from the preferences XML and wires each preference to a listener.
 * Each listener first logs an analytics event through AppUtils and then acts: it opens an activity
 * or a URL, sends feedback mail, rates the app, or only records a changed value. Every listener
 * returns true, so clicks count as handled and changed values are kept. The analytics instance
 * comes from the hosting activity, so that activity must be a BaseActivity. The XML must be added
 * before any findPreference lookup.
 */
package me.imgbase.imgplay.android

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceFragment
import analytics.AppUtils
import org.jetbrains.anko.startActivity

class SettingsFragment : PreferenceFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Use the same analytics instance as the activity.
        val analytics = (activity as BaseActivity).firebaseAnalytics

        // Must run before the findPreference calls below, because the preference keys only exist
        // once the XML hierarchy is loaded.
        addPreferencesFromResource(R.xml.preferences)

        val vpPreference = findPreference("pref_key_pro_features")
        // Opens ProActivity with an explicit Intent after logging, and returning true marks the
        // click as consumed.
        vpPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            AppUtils.logEvent(analytics, "Setting_Profeature")
            val profeatureIntent = Intent(activity, ProActivity::class.java)
            startActivity(profeatureIntent)
            true
        }

        val fpsPreference = findPreference("pref_key_video_fps")
        // The chosen value is appended to the event name, so a value of 30 logs
        // Setting_VideoFPS_30; returning true lets the preference store the new value.
        fpsPreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener {
            _, newValue ->
            AppUtils.logEvent(analytics, "Setting_VideoFPS_$newValue")
            true
        }

        // Same pattern as the FPS preference: every distinct sort value produces its own event
        // name.
        val sortPreference = findPreference("pref_key_media_sort")
        sortPreference.onPreferenceChangeListener = Preference.OnPreferenceChangeListener {
            _, newValue ->
            AppUtils.logEvent(analytics, "Setting_MediaSort_$newValue")
            true
        }

        // The FAQ address comes from a string resource and opens in whatever app handles
        // ACTION_VIEW for it.
        val faqPreference = findPreference("pref_key_faq")
        faqPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            AppUtils.logEvent(analytics, "Setting_FAQ")
            val uri = resources.getString(R.string.faq_url)
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
            true
        }


        // The Anko reified startActivity launches StartGuideVideoActivity by class, with no
        // extras.
        findPreference("pref_key_tutorial_video").apply {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                AppUtils.logEvent(analytics, "Setting_TutorialVideo")
                startActivity<StartGuideVideoActivity>()
                true
            }
        }

        // The summary set here replaces any summary the XML gives this preference.
        val feedbackPreference = findPreference("pref_key_send_feedback")
        feedbackPreference.summary = "feedback@mail.example"
        feedbackPreference.onPreferenceClickListener = Preference.OnPreferenceClickListener {
            AppUtils.logEvent(analytics, "Setting_Feedback")
            AppUtils.sendFeedbackEmail(activity)
            true
        }

        findPreference("pref_key_rate").apply {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                AppUtils.logEvent(analytics, "Setting_RateOnStore")
                AppUtils.rateApp(activity)
                true
            }
        }

        // This entry, like the Instagram and licenses entries, opens the Intent held by the
        // clicked preference (it) rather than building one here.
        findPreference("pref_key_twitter").apply {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                AppUtils.logEvent(analytics, "Setting_Twitter")
                startActivity(it.intent)
                true
            }
        }

        findPreference("pref_key_instagram").apply {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                AppUtils.logEvent(analytics, "Setting_Instagram")
                startActivity(it.intent)
                true
            }
        }

        findPreference("pref_key_facebook").apply {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                AppUtils.logEvent(analytics, "Setting_Facebook")
                val intent = Intent(Intent.ACTION_VIEW,
                        Uri.parse("fb://page/000000000000000"))
                // Open in the Facebook app if it can handle the intent, else in the browser.
                intent.`package` = "com.facebook.katana"
                // If the activity is null the check fails and the web page is opened instead of
                // the app page.
                if (activity != null && AppUtils.isIntentResolvable(activity!!, intent)) {
                    startActivity(intent)
                } else {
                    startActivity(Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://www.facebook.com/exampleapp")))
                }
                true
            }
        }

        // App Version
        val versionPreference = findPreference("pref_key_version")
        // With the test_feature flag on, the version code is shown in parentheses after the
        // version name; otherwise only the name is shown.
        versionPreference.summary = if (resources.getBoolean(R.bool.test_feature)) {
            "${ApplicationLoader.getVersionName()} (${AppUtils.getVersionCode(activity)})"
        } else {
            ApplicationLoader.getVersionName()
        }

        findPreference("pref_key_licenses").apply {
            onPreferenceClickListener = Preference.OnPreferenceClickListener {
                AppUtils.logEvent(analytics, "Setting_License")
                startActivity(it.intent)
                true
            }
        }

    }
}

// Stand-in for Anko's intent helpers (anko-commons is not served here).
package org.jetbrains.anko

import android.app.Activity
import android.app.Fragment
import android.content.Intent

/** Starts the activity [T] from this (framework) fragment's activity. */
@Suppress("DEPRECATION")
inline fun <reified T : Activity> Fragment.startActivity() {
    startActivity(Intent(activity, T::class.java))
}

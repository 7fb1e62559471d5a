// Stand-in for Anko's logging (anko-commons is not served here): AnkoLogger gives a tag, and its log
// calls write to the Android log under it.
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    /** The class's simple name, cut to the 23 characters that Android log tags allow. */
    val loggerTag: String
        get() = javaClass.simpleName.ifEmpty { javaClass.name.substringAfterLast('.') }.take(23)
}

fun AnkoLogger.error(message: Any?, thr: Throwable? = null) {
    Log.e(loggerTag, message?.toString() ?: "null", thr)
}

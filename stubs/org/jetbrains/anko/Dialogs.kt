// Stand-in for Anko's dialog helpers (anko-commons is not served here): alert builders and a shown,
// horizontal progress dialog.
package org.jetbrains.anko

import android.app.ProgressDialog
import android.content.Context

fun Context.alert(message: CharSequence, title: CharSequence? = null, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
        AlertBuilder(this).apply {
            builder.setMessage(message)
            if (title != null) builder.setTitle(title)
            if (init != null) init()
        }

fun Context.alert(messageResource: Int, titleResource: Int? = null, init: (AlertBuilder.() -> Unit)? = null): AlertBuilder =
        AlertBuilder(this).apply {
            builder.setMessage(messageResource)
            if (titleResource != null) builder.setTitle(titleResource)
            if (init != null) init()
        }

/** A horizontal progress dialog with [message] and [title], set up by [init] and shown. */
@Suppress("DEPRECATION")
fun Context.progressDialog(message: CharSequence? = null, title: CharSequence? = null, init: (ProgressDialog.() -> Unit)? = null): ProgressDialog =
        ProgressDialog(this).apply {
            isIndeterminate = false
            setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            if (message != null) setMessage(message)
            if (title != null) setTitle(title)
            if (init != null) init()
            show()
        }

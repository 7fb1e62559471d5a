// Stand-in for Anko's async helpers (anko-commons is not served here): doAsync runs the task on a
// background executor; uiThread hands a block to the main thread while the receiver is still alive.
package org.jetbrains.anko

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val backgroundExecutor: ExecutorService = Executors.newFixedThreadPool(
        2 * Runtime.getRuntime().availableProcessors()) { task -> Thread(task, "anko-async").apply { isDaemon = true } }

private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

// Gone, or an activity that is finishing or destroyed.
private fun isAlive(receiver: Any?): Boolean =
        receiver != null && !(receiver is Activity && (receiver.isFinishing || receiver.isDestroyed))

/** Runs [task] off the main thread; a throwable goes to [exceptionHandler], or to the log without one. */
fun <T> T.doAsync(exceptionHandler: ((Throwable) -> Unit)? = null, task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return backgroundExecutor.submit<Unit> {
        try {
            context.task()
        } catch (thr: Throwable) {
            if (exceptionHandler != null) exceptionHandler(thr) else Log.e("Anko", "doAsync task failed", thr)
        }
    }
}

/** Runs [f] on the main thread with the receiver, unless the receiver is gone; false when it is already gone. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    if (!isAlive(weakRef.get())) return false
    if (Looper.myLooper() == Looper.getMainLooper()) {
        f(weakRef.get() ?: return false)
    } else {
        mainHandler.post {
            val receiver = weakRef.get()
            if (isAlive(receiver)) f(receiver!!)
        }
    }
    return true
}

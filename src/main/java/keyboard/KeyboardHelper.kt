package keyboard

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/**
 * Watches the activity's window for the soft keyboard: the part of the window the visible frame
 * leaves out at the bottom, beyond what it left out when watching began (a navigation bar), is the
 * keyboard. A change of that height is reported; a height that
 * drops to nothing is reported as hidden. [release] stops watching.
 */
class KeyboardHelper(private val activity: Activity?) {

    interface Listener {
        fun onKeyboardHeightChanged(height: Int)
        fun onKeyboardHidden()
    }

    private var listener: Listener? = null
    private var lastHeight = 0
    private var baseline = -1
    private val frame = Rect()

    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener { measure() }

    init {
        activity?.window?.decorView?.viewTreeObserver?.addOnGlobalLayoutListener(layoutListener)
    }

    fun setListener(listener: Listener): KeyboardHelper {
        this.listener = listener
        return this
    }

    private fun measure() {
        val decorView = activity?.window?.decorView ?: return
        decorView.getWindowVisibleDisplayFrame(frame)
        // An empty frame (a window not laid out yet) tells nothing.
        if (frame.isEmpty) return
        val gap = decorView.rootView.height - frame.bottom
        if (baseline < 0 || gap < baseline) baseline = Math.max(0, gap)
        val height = gap - baseline
        if (height == lastHeight) return
        lastHeight = height
        if (height == 0) {
            listener?.onKeyboardHidden()
        } else {
            listener?.onKeyboardHeightChanged(height)
        }
    }

    fun release() {
        listener = null
        activity?.window?.decorView?.viewTreeObserver?.removeOnGlobalLayoutListener(layoutListener)
    }
}

package me.imgbase.imgplay.android.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The crop screen's picture: a frame, turned by [rotatedDegrees] and fitted into the view inside
 * its padding, under a crop rectangle that is moved by dragging inside it and resized by dragging
 * its edges or corners (keeping a fixed ratio once [setAspectRatio] set one). [cropRect] is the
 * rectangle in the unturned frame's pixels, as Clip keeps it. Letting go of a drag tells the
 * overlay-released listener.
 */
class CustomCropImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : View(context, attrs) {

    fun interface OnSetCropOverlayReleasedListener {
        fun onCropOverlayReleased(rect: Rect)
    }

    private var bitmap: Bitmap? = null

    /** 0, 90, 180 or 270: the picture turned clockwise. */
    var rotatedDegrees = 0
        private set

    /** The crop in the turned picture's pixels. */
    private val crop = RectF()
    private var fixedRatio = false
    private var ratioX = 1
    private var ratioY = 1
    private var releasedListener: OnSetCropOverlayReleasedListener? = null

    private val density = context.resources.displayMetrics.density
    private val handleSize = 24 * density
    private val framePaint = Paint().apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 2 * density
    }
    private val shadePaint = Paint().apply { color = Color.argb(160, 0, 0, 0) }
    private val bitmapPaint = Paint(Paint.FILTER_BITMAP_FLAG)

    // Which edges a drag moves (all four: the whole rectangle), and where the last touch was.
    private var dragLeft = false
    private var dragTop = false
    private var dragRight = false
    private var dragBottom = false
    private var lastX = 0f
    private var lastY = 0f

    private val turnedWidth get() = bitmap?.let { if (rotatedDegrees % 180 == 0) it.width else it.height } ?: 0
    private val turnedHeight get() = bitmap?.let { if (rotatedDegrees % 180 == 0) it.height else it.width } ?: 0

    /** Maps the frame's pixels to the turned picture's pixels. */
    private fun turnMatrix(): Matrix {
        val b = bitmap ?: return Matrix()
        return Matrix().apply {
            postRotate(rotatedDegrees.toFloat())
            when (rotatedDegrees) {
                90 -> postTranslate(b.height.toFloat(), 0f)
                180 -> postTranslate(b.width.toFloat(), b.height.toFloat())
                270 -> postTranslate(0f, b.width.toFloat())
            }
        }
    }

    private fun scale(): Float {
        val w = width - paddingLeft - paddingRight
        val h = height - paddingTop - paddingBottom
        if (turnedWidth == 0 || turnedHeight == 0 || w <= 0 || h <= 0) return 1f
        return Math.min(w.toFloat() / turnedWidth, h.toFloat() / turnedHeight)
    }

    private fun offsetX() = paddingLeft + (width - paddingLeft - paddingRight - turnedWidth * scale()) / 2f
    private fun offsetY() = paddingTop + (height - paddingTop - paddingBottom - turnedHeight * scale()) / 2f

    fun setImageBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        crop.set(0f, 0f, turnedWidth.toFloat(), turnedHeight.toFloat())
        invalidate()
    }

    /** Turns the picture to the rotation it had, the whole picture chosen. */
    fun setInitDegree(degrees: Int) {
        rotatedDegrees = ((degrees % 360) + 360) % 360 / 90 * 90
        crop.set(0f, 0f, turnedWidth.toFloat(), turnedHeight.toFloat())
        invalidate()
    }

    /** The crop in the frame's pixels; the whole frame when nothing is cut off. */
    val cropRect: Rect
        get() {
            val inverse = Matrix()
            turnMatrix().invert(inverse)
            val r = RectF(crop)
            inverse.mapRect(r)
            val rect = Rect()
            r.round(rect)
            bitmap?.let { rect.intersect(0, 0, it.width, it.height) }
            return rect
        }

    /** Chooses [rect] (in the frame's pixels). */
    fun setCropRect(rect: Rect) {
        val r = RectF(rect)
        turnMatrix().mapRect(r)
        crop.set(r)
        clampCrop()
        invalidate()
    }

    /** Back to the unturned picture with [rect] (the whole frame) chosen, the ratio kept. */
    fun resetCropRect(rect: Rect) {
        rotatedDegrees = 0
        setCropRect(rect)
        if (fixedRatio) fitRatio()
    }

    /** Turns the picture by [degrees] (a multiple of 90) clockwise; the crop turns with it. */
    fun rotateImage(degrees: Int) {
        val kept = cropRect
        rotatedDegrees = (((rotatedDegrees + degrees) % 360) + 360) % 360
        setCropRect(kept)
    }

    /** Fixes the crop's ratio to [x]:[y], as the largest such rectangle in the middle. */
    fun setAspectRatio(x: Int, y: Int) {
        if (x <= 0 || y <= 0) return
        fixedRatio = true
        ratioX = x
        ratioY = y
        fitRatio()
    }

    fun clearAspectRatio() {
        fixedRatio = false
    }

    fun setOnSetCropOverlayReleasedListener(listener: OnSetCropOverlayReleasedListener?) {
        releasedListener = listener
    }

    private fun fitRatio() {
        val w = turnedWidth.toFloat()
        val h = turnedHeight.toFloat()
        if (w == 0f || h == 0f) return
        var cw = w
        var ch = w * ratioY / ratioX
        if (ch > h) {
            ch = h
            cw = h * ratioX / ratioY
        }
        crop.set((w - cw) / 2f, (h - ch) / 2f, (w + cw) / 2f, (h + ch) / 2f)
        invalidate()
    }

    private fun clampCrop() {
        val w = turnedWidth.toFloat()
        val h = turnedHeight.toFloat()
        crop.intersect(0f, 0f, w, h)
    }

    override fun onDraw(canvas: Canvas) {
        val b = bitmap ?: return
        if (b.isRecycled) return
        val s = scale()
        val ox = offsetX()
        val oy = offsetY()
        val m = turnMatrix()
        m.postScale(s, s)
        m.postTranslate(ox, oy)
        canvas.drawBitmap(b, m, bitmapPaint)
        val shown = RectF(ox + crop.left * s, oy + crop.top * s, ox + crop.right * s, oy + crop.bottom * s)
        val right = ox + turnedWidth * s
        val bottom = oy + turnedHeight * s
        canvas.drawRect(ox, oy, right, shown.top, shadePaint)
        canvas.drawRect(ox, shown.bottom, right, bottom, shadePaint)
        canvas.drawRect(ox, shown.top, shown.left, shown.bottom, shadePaint)
        canvas.drawRect(shown.right, shown.top, right, shown.bottom, shadePaint)
        canvas.drawRect(shown, framePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (bitmap == null) return false
        val s = scale()
        // The touch in the turned picture's pixels.
        val x = (event.x - offsetX()) / s
        val y = (event.y - offsetY()) / s
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val reach = handleSize / s
                if (x < crop.left - reach || x > crop.right + reach || y < crop.top - reach || y > crop.bottom + reach) {
                    return false
                }
                dragLeft = Math.abs(x - crop.left) < reach
                dragRight = !dragLeft && Math.abs(x - crop.right) < reach
                dragTop = Math.abs(y - crop.top) < reach
                dragBottom = !dragTop && Math.abs(y - crop.bottom) < reach
                if (!dragLeft && !dragRight && !dragTop && !dragBottom) {
                    dragLeft = true; dragTop = true; dragRight = true; dragBottom = true
                }
                lastX = x
                lastY = y
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                drag(x - lastX, y - lastY)
                lastX = x
                lastY = y
                invalidate()
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                releasedListener?.onCropOverlayReleased(cropRect)
                return true
            }
        }
        return false
    }

    private fun drag(dx: Float, dy: Float) {
        val w = turnedWidth.toFloat()
        val h = turnedHeight.toFloat()
        if (dragLeft && dragTop && dragRight && dragBottom) {
            // Moves the whole rectangle, stopping at the picture's sides.
            val mx = Math.max(-crop.left, Math.min(dx, w - crop.right))
            val my = Math.max(-crop.top, Math.min(dy, h - crop.bottom))
            crop.offset(mx, my)
            return
        }
        val least = Math.max(1f, Math.min(w, h) / 10f)
        if (dragLeft) crop.left = Math.max(0f, Math.min(crop.left + dx, crop.right - least))
        if (dragRight) crop.right = Math.min(w, Math.max(crop.right + dx, crop.left + least))
        if (dragTop) crop.top = Math.max(0f, Math.min(crop.top + dy, crop.bottom - least))
        if (dragBottom) crop.bottom = Math.min(h, Math.max(crop.bottom + dy, crop.top + least))
        if (fixedRatio) keepRatio(w, h)
    }

    /** After a resize, sets the height from the width (anchored at the side not dragged). */
    private fun keepRatio(w: Float, h: Float) {
        var cw = crop.width()
        var ch = cw * ratioY / ratioX
        val room = if (dragTop) crop.bottom else h - crop.top
        if (ch > room) {
            ch = room
            cw = ch * ratioX / ratioY
        }
        if (dragLeft) crop.left = crop.right - cw else crop.right = crop.left + cw
        if (dragTop) crop.top = crop.bottom - ch else crop.bottom = crop.top + ch
    }
}

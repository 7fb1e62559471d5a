/*
 * A frame layout that pairs a range bar, used to choose a trim window, with a disabled seek bar
 * that shows playback progress inside that window, above a strip of thumbnails. Setting duration
 * resets the window to the whole clip and notifies eventListener. Range bar events update
 * rangeStart and rangeEnd and align the seek bar overlay with the handles. Thumbnails come either
 * from a video URI, decoded on a thread pool by ThumbnailLoader, or from bitmap frames passed to
 * setThumbnailFrames. Both need thumbnailSize and thumbnailCount, which onLayout fills in, so a
 * URI set before layout is loaded once the first changed layout runs.
 */
package me.imgbase.imgplay.android.views

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.AsyncTask
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.databinding.TimelineTrimmerBinding
import app.effect.BitmapHolder
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.lang.ref.WeakReference

open class TimelineTrimmer
constructor(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    // Assigned only when not in edit mode.
    lateinit var binding : TimelineTrimmerBinding
    private var videoUri: Uri? = null
    // The chosen window, in the same units as duration, which the loader treats as milliseconds.
    var rangeStart = 0
    var rangeEnd = 0
    var eventListener: RangeListener? = null
    // Side of each square thumbnail in pixels and the number of thumbnails. Both stay zero until
    // onLayout runs with a change.
    var thumbnailSize = 0
    var thumbnailCount = 0

    init {
        initBinding(context)
    }

    private fun initBinding(context : Context) {
        val inflater = LayoutInflater.from(context)
        if (!isInEditMode) {
            binding = TimelineTrimmerBinding.inflate(inflater, this, true)
            // The seek bar only displays progress set through setProgress.
            binding.seekBar.isEnabled = false
            binding.rangeBar.setEventListener(object : RangeBar.RangeListener {
                override fun onRangeChanged(start: Int, end: Int) {
                    // The stored bounds are clamped to 0..duration, while eventListener receives
                    // start and end exactly as the range bar reported them.
                    rangeStart = Math.max(start, 0)
                    rangeEnd = Math.min(end, duration)
                    eventListener?.onRangeChanged(start, end)
                }

                override fun onDragStart() {
                    updateOverlayPosition()

                    eventListener?.onDragStarted()
                }

                override fun onDragEnd() {
                    eventListener?.onDragEnded()
                }
            })
        }
    }

    // onPreExecute, on the UI thread, adds thumbnailCount empty ImageViews. doInBackground samples
    // frames at even fractions of the duration and publishes each one. onProgressUpdate fills the
    // views in publish order. The trimmer is held only through a weak reference, and each step
    // stops once it is gone.
    private inner class ThumbnailLoader(timelineTrimmer: TimelineTrimmer, private val videoUri: Uri) : AsyncTask<Void, ThumbnailFrame, Void>() {
        /**
         * Decoded frames are cut to 100 by 100 pixels, whatever thumbnailSize is.
         */
        private val frameSize = 100
        private val context : Context = timelineTrimmer.context
        private var loadedCount = 0
        private val views = ArrayList<ImageView>()

        override fun onPreExecute() {
            val trimmer = trimmerRef.get() ?: return

            for (i in 0 until thumbnailCount) {
                val imageView = ImageView(trimmer.context)
                imageView.layoutParams = ViewGroup.LayoutParams(thumbnailSize, thumbnailSize)
                views.add(imageView)
                trimmer.binding.thumbnailsLayout.addView(imageView)
            }
        }

        override fun doInBackground(vararg params: Void?): Void? {
            val trimmer = trimmerRef.get() ?: return null
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, videoUri)
                // extractMetadata gives null when rotation is absent; that counts as no rotation.
                val rotation = Integer.parseInt(retriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION) ?: "0")
                // time is a fraction of the clip. For example, a count of 4 over 8000 ms gives
                // times of 0, 2,000,000, 4,000,000 and 6,000,000 microseconds.
                var time = 0f
                // Short clips use exact frames, longer ones the nearest sync frames
                val seekOption = if (trimmer.duration < 3000) MediaMetadataRetriever.OPTION_CLOSEST
                else MediaMetadataRetriever.OPTION_CLOSEST_SYNC

                while (time < 1f) {
                    // Duration is in milliseconds, frame time in microseconds
                    val bitmap = retriever.getFrameAtTime(Math.round(trimmer.duration * time) * 1000L,
                            seekOption)
                    val frame = ThumbnailFrame()
                    if (bitmap != null && !bitmap.isRecycled) {
                        frame.bitmap = ThumbnailUtils.extractThumbnail(bitmap, frameSize, frameSize)
                        lastBitmap = frame.bitmap
                        frame.rotation = rotation
                        publishProgress(frame)

                    } else if (lastBitmap != null) {
                        frame.bitmap = lastBitmap
                        lastBitmap = frame.bitmap
                        frame.rotation = rotation
                        publishProgress(frame)
                    }

                    time += 1f / thumbnailCount
                }

            } catch (e: RuntimeException) {
                // A RuntimeException from setDataSource or getFrameAtTime ends sampling, and
                // frames already published stay shown. The retriever is released in every case.
                e.printStackTrace()
            } finally {
                retriever.release()
            }
            return null
        }

        override fun onProgressUpdate(vararg values: ThumbnailFrame?) {
            val trimmer = trimmerRef.get() ?: return
            val frame = values[0]

            val bitmap = frame?.bitmap

            if (bitmap == null || bitmap.isRecycled) {
                return
            }

            // loadedCount picks the next empty view. Frames published after every view is filled
            // are dropped.
            try {
                views[loadedCount].setImageBitmap(bitmap)
                loadedCount++
            } catch (ignored: IndexOutOfBoundsException) {}
        }

        private var lastBitmap: Bitmap? = null
        private val trimmerRef = WeakReference(timelineTrimmer)
    }

    private class ThumbnailFrame {
        var bitmap : Bitmap? = null
        var rotation = 0
    }

    private fun startThumbnailLoad() = videoUri?.let {
        ThumbnailLoader(this, it).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    // -1 means unset, and onLayout checks for it. For zero or less, the range bar gets a locked
    // placeholder range of 0..1.
    var duration = -1
        set(value) {
            field = value
            rangeStart = 0
            rangeEnd = value

            binding.seekBar.max = value
            binding.seekBar.progress = 0

            if (value <= 0) {
                binding.rangeBar.max = 1
                binding.rangeBar.setRange(0, 1)
                binding.rangeBar.lockRange()
            } else {
                binding.rangeBar.max = value
                binding.rangeBar.setRange(0, value)
            }

            eventListener?.onRangeChanged(0, value)
        }



    interface RangeListener {
        fun onRangeChanged(start: Int, end: Int)
        fun onDragStarted()
        fun onDragEnded()
    }

    // For example, a width of 1000 with a size of 120 gives ceil(8.33) = 9, so the strip reaches
    // the full width.
    open fun computeThumbnailCount() = Math.ceil(binding.timelineFrame.width.toDouble() / thumbnailSize).toInt()

    // Restores the full window, rewinds the seek bar, notifies eventListener and realigns the
    // overlay.
    fun reset() {
        rangeStart = 0
        rangeEnd = duration
        binding.seekBar.progress = 0

        binding.rangeBar.setRange(0, duration)
        eventListener?.onRangeChanged(0, duration)
        updateOverlayPosition()
    }

    private fun updateOverlayPosition() {
        // The margins follow the handle pixel offsets. With a bar width of 600 and offsets of 100
        // and 450, the margins are 100 and 150.
        val layoutParams = binding.seekBarLayout.layoutParams as FrameLayout.LayoutParams

        val startX = binding.rangeBar.getOffsetStart()
        val endX = binding.rangeBar.getOffsetEnd()

        layoutParams.marginStart = startX
        layoutParams.marginEnd = binding.rangeBar.width - endX

        binding.seekBarLayout.layoutParams = layoutParams

        // The seek bar spans only the window, so its progress is relative to rangeStart.
        binding.seekBar.max = rangeEnd - rangeStart

    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs only on layouts whose bounds changed, since each run starts a new thumbnail load.
        if (changed) {
            thumbnailSize = binding.thumbnailsLayout.height
            thumbnailCount = computeThumbnailCount()
            videoUri?.let {
                startThumbnailLoad()
            }
            if (duration == -1) {
                binding.rangeBar.max = 1
                binding.rangeBar.setRange(0, 1)
            }
        }
    }

    // A limit longer than the current duration is ignored. Otherwise the range bar caps its span,
    // re-reports its range and the overlay is realigned.
    open fun setMaxTrimSize(duration: Int) {
        if (duration > this.duration) {
            return
        }

        binding.rangeBar.setMaxRange(duration)
        binding.rangeBar.notifyRangeChanged()
        updateOverlayPosition()
    }

    // Progress is absolute. For example, with rangeStart at 2000, a progress of 2500 puts the seek
    // bar at 500.
    fun setProgress(progress: Int) {
        binding.seekBar.progress = progress - rangeStart
    }

    // Picks thumbnailCount frames spread evenly. With 10 frames and a count of 4, index = round(9
    // * i / 3) gives 0, 3, 6 and 9. With a count of 1, 0/0 is NaN and Math.round returns 0, so the
    // first frame is used. The views are built on a background thread and added on the UI thread.
    fun setThumbnailFrames(frames: ArrayList<BitmapHolder>) {
        if (thumbnailSize > 0 && thumbnailCount > 0) {
            doAsync {
                val lastFrameIndex = frames.size - 1
                for (i in 0 until thumbnailCount) {
                    val indexNorm = i.toFloat() / (thumbnailCount - 1)
                    val index = Math.round(lastFrameIndex * indexNorm)
                    val frameBitmap = frames[index].bitmap
                    if (!frameBitmap.isRecycled) {
                        val bitmap = ThumbnailUtils.extractThumbnail(frameBitmap, thumbnailSize,
                                thumbnailSize)

                        val imageView = ImageView(context)
                        val params = ViewGroup.LayoutParams(thumbnailSize, thumbnailSize)
                        imageView.setImageBitmap(bitmap)
                        imageView.layoutParams = params
                        uiThread {
                            binding.thumbnailsLayout.addView(imageView)
                        }
                    }
                }
            }
        }
    }

    // Loads at once only if layout has already set the sizes. Otherwise onLayout starts the load.
    fun setVideoUri(videoUri: Uri) {
        this.videoUri = videoUri
        if (thumbnailSize > 0 && thumbnailCount > 0) {
            startThumbnailLoad()
        }
    }
}

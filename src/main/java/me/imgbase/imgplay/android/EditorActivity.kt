package me.imgbase.imgplay.android

import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.view.Surface
import android.view.TextureView
import analytics.AppToast
import analytics.AppUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import app.effect.BitmapHolder
import app.effect.Clip
import app.effect.Resolution
import java.io.File
import java.io.IOException
import java.util.ArrayList

class EditorActivity {

    inner class VideoSurfaceListener constructor(
        private val runnable: VideoPlaybackRunnable,
        private val preparedListener: MediaPlayer.OnPreparedListener,
        private val completionListener: MediaPlayer.OnCompletionListener,
        private val videoActivity: EditorActivity,
        private val resolutionIndex: Int
    ) : TextureView.SurfaceTextureListener {

        override fun onSurfaceTextureAvailable(
            surfaceTexture: SurfaceTexture,
            width: Int,
            height: Int
        ) {
            // A new surface restarts capture: earlier frames are dropped and playedMs is reset to
            // zero.
            frames.clear()
            VideoPlaybackRunnable.setPlayedMs(runnable, 0)
            val surface = Surface(surfaceTexture)
            // Muted and not looping; play past trimEnd is ended through completionListener in
            // onSurfaceTextureUpdated.
            getMediaPlayerOf(this@EditorActivity).setVolume(0.0f, 0.0f)
            getMediaPlayerOf(this@EditorActivity).setLooping(false)
            getMediaPlayerOf(this@EditorActivity).setSurface(surface)
            getMediaPlayerOf(this@EditorActivity).setOnPreparedListener(preparedListener)
            getMediaPlayerOf(this@EditorActivity).setOnCompletionListener(completionListener)
            try {
                getMediaPlayerOf(this@EditorActivity).setDataSource(
                    videoActivity,
                    getVideo(this@EditorActivity).uri
                )
                // preparedListener is called later, once preparation finishes. If setDataSource
                // throws, the error toast is shown and prepareAsync is never called.
                getMediaPlayerOf(this@EditorActivity).prepareAsync()
            } catch (e: IOException) {
                showErrorToast(2016)
            }
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            try {
                // The player may already be in a state that rejects this call; that exception is
                // ignored.
                getMediaPlayerOf(this@EditorActivity).setDisplay(null)
            } catch (e: IllegalStateException) {
            }
            // Returning true lets TextureView release the SurfaceTexture itself.
            return true
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, i: Int, i2: Int) {
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
            val position = getMediaPlayerOf(this@EditorActivity).getCurrentPosition()
            if (getBinding(this@EditorActivity).textureView.isAvailable) {

                // Past trimEnd, completion is triggered only while the player still reports
                // playing.
                if (position > getVideo(this@EditorActivity).trimEnd) {
                    if (getMediaPlayerOf(
                            this@EditorActivity
                        ).isPlaying()
                    ) {
                        completionListener.onCompletion(getMediaPlayerOf(this@EditorActivity))
                    }
                } else {
                    if (position > getVideo(this@EditorActivity).trimStart) {
                        // A negative lastPosition skips the throttle, so the next frame is
                        // captured at once.
                        if (VideoPlaybackRunnable.getLastPosition(
                                runnable
                            ) >= 0
                        ) {
                            VideoPlaybackRunnable.setPlayedMs(
                                runnable,
                                VideoPlaybackRunnable.getPlayedMs(
                                    runnable
                                ) + (position - VideoPlaybackRunnable.getLastPosition(
                                    runnable
                                ))
                            )
                            // With a frame interval of 100, playedMs 30 and a step of 40 gives 70,
                            // so no frame is taken. A step of 80 gives 110, so a frame is taken.
                            if (VideoPlaybackRunnable.getPlayedMs(
                                    runnable
                                ) < getFrameInterval(this@EditorActivity)
                            ) {
                                VideoPlaybackRunnable.setLastPosition(
                                    runnable,
                                    position
                                )
                                // This early return also skips the progress update below.
                                return
                            }
                            // The remainder carries over, so 110 leaves 10 and frame spacing does
                            // not drift.
                            VideoPlaybackRunnable.setPlayedMs(
                                runnable,
                                VideoPlaybackRunnable.getPlayedMs(
                                    runnable
                                ) % getFrameInterval(this@EditorActivity)
                            )
                        }
                        // The index equals the list size before the add, so indices stay in
                        // capture order.
                        val index = frames.size
                        val bitmapHolder = BitmapHolder(
                            index, position
                        )
                        val imageWidth = getBinding(this@EditorActivity).textureView.getWidth()
                        val imageHeight = getBinding(this@EditorActivity).textureView.getHeight()
                        var resWidth: Int
                        var resHeight: Int
                        val resolution = Resolution.fromValue(resolutionIndex)
                        resWidth = resolution.width
                        resHeight = resolution.height
                        // Fit the view's aspect ratio into the resolution; capture at view size unless that means downscaling
                        val scale: Float
                        // With a 720x1280 resolution and a 1080x1080 view, 1.78 > 1, so scale is
                        // 0.667 and the size becomes 720x720. A 540x540 view gives scale 1.33, so
                        // the capture uses 540x540.
                        if (resHeight.toFloat() / resWidth.toFloat() > imageHeight.toFloat() / imageWidth.toFloat()) {
                            scale = resWidth.toFloat() / imageWidth.toFloat()
                            resHeight = Math.round(imageHeight.toFloat() * scale)
                        } else {
                            scale = resHeight.toFloat() / imageHeight.toFloat()
                            resWidth = Math.round(imageWidth.toFloat() * scale)
                        }
                        var bitmap: Bitmap

                        try {
                            if (scale >= 1.0f) {
                                bitmap = getBinding(this@EditorActivity).textureView.getBitmap(
                                    imageWidth,
                                    imageHeight
                                )
                            } else {
                                bitmap = getBinding(this@EditorActivity).textureView.getBitmap(
                                    resWidth,
                                    resHeight
                                )
                            }
                            bitmapHolder.bitmap = AppUtils.flattenOnBlack(
                                bitmap,
                                (this@EditorActivity).getBitmapConfig(
                                    resolutionIndex
                                )
                            )
                            // A frame is added only after flattening succeeds.
                            frames.add(bitmapHolder)
                        } catch (error2: OutOfMemoryError) {
                            FirebaseCrashlytics.getInstance().log(
                                "E/" + (this@EditorActivity).getLogTag() + ": OutOfMemoryError : VideoFrameLoaderRunnable : frameCount=" + frames.size + ", year=" + ApplicationLoader.getVersionCode()
                            )
                            showErrorToast(2016)
                            return
                        }
                    }
                }
                VideoPlaybackRunnable.setLastPosition(runnable, position)
                // With trimStart 1000, trimEnd 5000 and position 3000, this gives 50. It is not
                // clamped: below trimStart it goes negative, and past trimEnd it goes above 100.
                updateProgress(
                    2013,
                    Math.round(
                        (position - getVideo(this@EditorActivity).trimStart).toFloat() / (getVideo(this@EditorActivity).trimEnd - getVideo(
                            this@EditorActivity
                        ).trimStart) * 100)
                )
            }
        }
    }

    inner class PictureLoadAction(private val file: File) : Function1<EditorActivity, Unit> {
        override fun invoke(p0: EditorActivity) {
            setGifFileOf(this@EditorActivity, file)
        }
    }

    inner class ErrorToastAction : Function1<EditorActivity, Unit> {
        override fun invoke(p0: EditorActivity) {
            AppToast.makeText2(
                this@EditorActivity,
                getString(R.string.error_loading_picture),
                AppToast.LENGTH_LONG
            ).show()
        }
    }

    inner class ConfirmDialogAction : Function1<DialogInterface, Unit> {
        override fun invoke(p0: DialogInterface) {
            resetEditingOf(this@EditorActivity)
        }
    }

    object DismissDialogAction : Function1<DialogInterface, Unit> {
        override fun invoke(p0: DialogInterface) {
            p0.dismiss()
        }
    }

    object CancelDialogAction : Function1<DialogInterface, Unit> {
        override fun invoke(p0: DialogInterface) {
            // Unlike dismiss(), cancel() also triggers the dialog's cancel listener.
            p0.cancel()
        }
    }

    inner class ProgressCloseAction : Function1<DialogInterface, Unit> {
        override fun invoke(p0: DialogInterface) {
            // The dialog is dismissed only if showing, but finish() always runs.
            if (getProgressDialog(
                    this@EditorActivity
                ).isShowing
            ) {
                getProgressDialog(this@EditorActivity).dismiss()
            }
            finish()
        }
    }

    object FrameBufferProvider : Function0<ArrayList<BitmapHolder>> {
        override fun invoke(): ArrayList<BitmapHolder> {
            // Each call returns a new, empty list, so callers never share one.
            return ArrayList<BitmapHolder>()
        }
    }

    object FramesListProvider : Function0<ArrayList<BitmapHolder>> {
        override fun invoke(): ArrayList<BitmapHolder> {
            return ArrayList<BitmapHolder>()
        }
    }

    object PlayerProvider : Function0<MediaPlayer> {
        override fun invoke(): MediaPlayer {
            return MediaPlayer()
        }
    }

    object DefaultProvider : Function0<Clip> {
        override fun invoke(): Clip {
            return Clip()
        }
    }
}

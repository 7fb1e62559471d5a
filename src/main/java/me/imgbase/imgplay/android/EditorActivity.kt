/*
 * Hosts the animation editor. It takes a list of images, a video, a GIF or a shared GIF stream
 * from the intent and loads its frames on a background runnable. The runnable reports progress and
 * completion to EditorHandler as numbered messages, and the handler then sets up the timeline,
 * canvas size, frame interval and playback. The Clip state holds the trim range, frame duration,
 * direction, crop, rotation, filter and intensity; toolbar buttons, seek bars, the filter panel
 * and the crop and text fragments write to it and then call markEdited. Frames live in one
 * ArrayList that loaders clear and refill and that onFrameChanged reads by currentFrameIndex. Next
 * stores the frames and a rendered bitmap in the ApplicationLoader and opens ShareActivity with
 * the state.
 */
package me.imgbase.imgplay.android

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.SeekBar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceManager
import analytics.AppToast
import analytics.AppUtils
import analytics.ConfigSelector
import analytics.FilterFactory
import analytics.GifDecoder
import analytics.GooglePlayController
import app.crop.CropFragment
import app.crop.EditableActivity
import app.databinding.EditorBinding
import app.databinding.ToolsButtonsBinding
import app.effect.BitmapHolder
import app.effect.Clip
import app.effect.FilterEffect
import app.effect.MediaFile
import app.effect.PlayDirection
import app.effect.Purchase2
import app.effect.Resolution
import app.effect.TextData
import app.effect.VideoSource
import util.PurchaseUtils.isPurchased
import util.PurchaseUtils.sameMime
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.ProductDetails
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import me.imgbase.imgplay.android.TextEditFragment.EditType
import me.imgbase.imgplay.android.views.FilterSelector
import me.imgbase.imgplay.android.views.Preview
import me.imgbase.imgplay.android.views.TimelineTrimmer
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.error
import org.jetbrains.anko.progressDialog
import org.jetbrains.anko.uiThread
import io.github.inflationx.viewpump.ViewPumpContextWrapper
import jp.co.cyberagent.android.gpuimage.util.Rotation
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import kotlin.math.max
import kotlin.math.min

class EditorActivity : BaseActivity(), EditableActivity, AnkoLogger {

  /**
   * Chosen once in onCreate from the intent extras. onStart uses it to pick a loader while frames
   * is empty; INTENT starts nothing there, because importGif begins loading itself once its copy
   * is done.
   */
  private enum class ImportDataType {
    IMAGE,
    VIDEO,
    GIF,
    INTENT,
  }

  /**
   * Both overrides are built on first access by DefaultProvider and FrameBufferProvider, so a new
   * activity starts with an empty Clip and an empty frame list.
   */
  override val state: Clip by lazy(DefaultProvider)
  override val frames: ArrayList<BitmapHolder> by lazy(FrameBufferProvider)

  private lateinit var binding: EditorBinding
  private lateinit var video: VideoSource
  private lateinit var gif: MediaFile
  private lateinit var importDataType: ImportDataType
  private val imagePaths: ArrayList<MediaFile> by lazy(FramesListProvider)
  private lateinit var progressDialog: ProgressDialog
  private val mediaPlayer: MediaPlayer by lazy(PlayerProvider)
  private lateinit var statusFadeOutAnimation: Animation
  /**
   * Milliseconds between captured video frames, set in onCreate from the fps preference; the
   * default "10" gives round(1000 / 10) = 100.
   */
  private var frameInterval = 0
  /**
   * True while the filter panel is shown. It sends Back to hideFilterPanel and turns on the
   * press-to-compare touch handling on the editor frame.
   */
  private var filterPanelOpen: Boolean = false
  private var billingHelper: GooglePlayController? = null
  private var textEditFragment: TextEditFragment? = null
  /**
   * Height of the preview container after its first layout; updatePreviewHeight subtracts the
   * keyboard height from it.
   */
  private var previewHeight: Int = 0

  /**
   * Shortest frame duration. The GIF loader replaces 800 with the smallest positive frame delay,
   * and updateFrameInterval uses this value for every import type except video.
   */
  private var minFrameDelay: Int = 800
  /**
   * Caps the increase button and, through maxFrameDelay * 0.1, the interval seek bar maximum;
   * image imports raise it to 3000 in onCreate.
   */
  private var maxFrameDelay: Int = 1000

  /**
   * Bound to the Clip state and the editor frame layout on first use, so it must not be read
   * before binding is set in onCreate.
   */
  private val preview: Preview by lazy {
    binding.preview.also { it.setState(state, binding.frameLayoutEditor) }
  }

  private val timelineListener: TimelineTrimmer.RangeListener = object : TimelineTrimmer.RangeListener {
    private var wasPlaying: Boolean = false

    override fun onRangeChanged(start: Int, end: Int) {
      state.startFrame = start
      state.endFrame = end
      refreshFrameInfo(this@EditorActivity)
      // Only a range narrower than the whole clip counts as an edit: with 30 frames, 0..29 leaves
      // the state unmarked while 2..29 marks it.
      if (start > 0 || end < frames.size - 1) {
        markEdited(this@EditorActivity)
      }
    }

    override fun onDragEnded() {
      if (wasPlaying) {
        startPlayback()
      }
    }

    override fun onDragStarted() {
      // Remembers whether playback was running, so onDragEnded resumes it only in that case.
      wasPlaying = isPlaying
      pausePlayback()
    }
  }

  private val previewListener = object : Preview.EventListener {
    override fun onDoubleTap(text: TextData) {
      openTextEditorFromPreview(this@EditorActivity, text, EditType.INPUT)
    }

    override fun onDeselect(text: TextData) {
      setTextTools(this@EditorActivity, false, text)
    }

    override fun onSelect(text: TextData) {
      setTextTools(this@EditorActivity, true, text)
    }
  }

  /**
   * Slides the panel out and brings the main tools back at once because of the zero duration. The
   * panel becomes GONE only when the slide-out ends, so the animation stays visible.
   */
  private fun hideFilterPanel() {
    val slideIn: Animation = AnimationUtils.loadAnimation(this, R.anim.tools_slide_in)
    slideIn.duration = 0
    val slideOut: Animation = AnimationUtils.loadAnimation(this, R.anim.tools_slide_out)
    slideOut.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationEnd(animation: Animation) {
        binding.filterPanel.visibility = View.GONE
      }

      override fun onAnimationRepeat(animation: Animation) {}
      override fun onAnimationStart(animation: Animation) {}
    })
    binding.filterPanel.startAnimation(slideOut)
    binding.mainTools.startAnimation(slideIn)
    filterPanelOpen = false
  }

  private fun releaseMediaPlayer() {
    mediaPlayer.stop()
    mediaPlayer.release()
  }

  /**
   * Accepts only a stream whose content type matches image/gif; any other type shows a toast and
   * finishes. A matching stream is copied on a background thread into cacheDir/imported.gif, and
   * the copy is then loaded like a GIF import through PictureLoadAction.
   */
  private fun importGif(uri: Uri) {
    val mime: String? = contentResolver.getType(uri)
    if (!mime.sameMime("image/gif")) {
      val message: String = getString(R.string.not_gif_format)
      AppToast.makeText2(this, message, AppToast.LENGTH_LONG).show()
      finish()
      return
    }

    doAsync {
      try {
        val temp = File(cacheDir, "imported.gif")
        // A null stream ends the task with neither a load nor an error toast.
        val src: InputStream = contentResolver.openInputStream(uri) ?: return@doAsync
        val dst = FileOutputStream(temp)
        // The buffer holds at least DEFAULT_BUFFER_SIZE bytes, and more when available() reports
        // more.
        val size: Int = max(src.available(), DEFAULT_BUFFER_SIZE)
        val buffer = ByteArray(size)
        var length: Int
        while ((src.read(buffer)).also { length = it } > 0) {
          dst.write(buffer, 0, length)
        }
        dst.close()
        src.close()
        // Anko's uiThread takes a function of the activity, which is why the completion and error
        // actions implement Function1<EditorActivity, Unit>.
        uiThread(PictureLoadAction(temp))
      } catch (e: IOException) {
        e.printStackTrace()
        uiThread(ErrorToastAction())
      }
    }
  }

  /**
   * Up to 50 frames keep full ARGB_8888; larger counts use whatever ConfigSelector.select returns.
   */
  private fun chooseBitmapConfig(frameCount: Int): Bitmap.Config {
    return if (frameCount <= 50) {
      Bitmap.Config.ARGB_8888
    } else ConfigSelector.select()
  }

  /**
   * Decodes the GIF at gif.path into frames. Each frame is fitted to the square size for the frame
   * count and flattened on black, and message 2013 reports progress after each one. A failed load
   * sends 2014, running out of memory sends 2016, and success sends 2012.
   */
  private inner class GifFrameLoaderRunnable : Runnable {
    override fun run() {
      val decoder = GifDecoder()
      // The first 2011 opens the dialog before decoding; it is sent again, with the real frame
      // count as the maximum, once that count is known.
      postProgress(2011, 1)

      var frameCount: Int = 0
      try {
        // A load result of 0 means success here; any other result ends the run with the loading
        // error.
        if (decoder.load(File(gif.path).readBytes()) != 0) {
          FirebaseCrashlytics.getInstance().log("GifDecoder load error.")
          sendMessage(2014)
          return
        }

        frames.clear()
        frameCount = decoder.frameCount
        postProgress(2011, frameCount)
        val res = Resolution.pickSquareSize(frameCount)
        val w: Int = res.width
        val h: Int = res.height
        val config: Bitmap.Config = getBitmapConfig(this@EditorActivity, frameCount)
        var delay: Int = Int.MAX_VALUE
        for (i in 0 until frameCount) {
          val holder = BitmapHolder(i)
          decoder.advance()
          // A frame the decoder cannot produce is skipped, so a holder's index i can differ from
          // its position in frames.
          val bitmap: Bitmap = decoder.currentFrame ?: continue
          val thumbnail: Bitmap = AppUtils.fitBitmap(bitmap, w, h)
          holder.bitmap = AppUtils.flattenOnBlack(thumbnail, config)
          frames.add(holder)
          // Keeps the smallest positive delay and ignores zero or negative ones: delays 0, 80 and
          // 50 give 50.
          delay = decoder.getDelay(i).takeIf { it > 0 }?.let { min(delay, it) } ?: delay
          postProgress(2013, i + 1)
          thumbnail.recycle()
        }

        // With no positive delay at all the value is still Int.MAX_VALUE, so 100 ms is used.
        delay = if (delay == Int.MAX_VALUE) 100 else delay
        minFrameDelay = delay
        sendMessage(2012)

      } catch (e: OutOfMemoryError) {
        val error = "E/${logTag}: OutOfMemoryError : GifFrameLoaderRunnable : frameCount=$frameCount, year=${ApplicationLoader.getVersionCode()}"
        FirebaseCrashlytics.getInstance().log(error)
        sendMessage(2016)
      }
    }
  }

  private fun loadGifFrames() {
    runInBackground(GifFrameLoaderRunnable())
  }

  /**
   * Loads each image path through Glide at the square size for the image count. It blocks on
   * get(), so it runs off the main thread. Images that fail with ExecutionException are skipped
   * and reported afterwards with 2015. An interrupt ends the run silently, and running out of
   * memory sends 2016.
   */
  private inner class ImageLoaderRunnable : Runnable {
    override fun run() {
      val appContext: Context = applicationContext
      val activity = this@EditorActivity

      // show progress.
      activity.postProgress(2011, imagePaths.size)
      frames.clear()
      var error: Boolean = false
      var differentSize: Boolean = false
      val res: Resolution = Resolution.pickSquareSize(imagePaths.size)
      val w: Int = res.width
      val h: Int = res.height
      val config: Bitmap.Config = getBitmapConfig(activity, imagePaths.size)
      val options = BitmapFactory.Options().apply { inPreferredConfig = config }
      var lastWidth: Int = 0
      var lastHeight: Int = 0
      var i: Int = 0
      while (i < imagePaths.size) {
        // Thread.interrupted clears the flag and ends the run without any message, leaving frames
        // partly filled.
        if (Thread.interrupted()) return
        val media = imagePaths[i]
        val holder = BitmapHolder(i)
        val bitmap: Bitmap

        try {
          val width: Int
          val height: Int
          val requestOptions: RequestOptions = RequestOptions().override(w, h).fitCenter()
          bitmap = Glide.with(appContext).asBitmap()
            .apply(requestOptions)
            .load(media.path)
            .submit()
            .get()
          holder.bitmap = bitmap
          frames.add(holder)
          width = bitmap.width
          height = bitmap.height
          // Each decoded size is compared with the one decoded before it; after one mismatch
          // differentSize stays true.
          if (!differentSize && lastWidth != 0 && lastHeight != 0) {
            differentSize = lastWidth != width || lastHeight != height
          }
          lastWidth = width
          lastHeight = height
        } catch (e: InterruptedException) {
          activity.error(e.message, e)
          FirebaseCrashlytics.getInstance().recordException(e)
          return
        } catch (e: OutOfMemoryError) {
          activity.error(e.message, e)

          with(FirebaseCrashlytics.getInstance()) {
            val message = "E/${activity.logTag}: OutOfMemoryError : ImageLoaderRunnable : " +
                "size=${imagePaths.size}, year=${ApplicationLoader.getVersionCode()}, mimeType=${media.mimeType}"
            log(message)
            recordException(e)
          }

          sendMessage(2016)
          return
        } catch (e: ExecutionException) {
          activity.error(e.message, e)
          FirebaseCrashlytics.getInstance().recordException(e)
          // The index still advances, but no holder is added and no 2013 progress is posted for
          // the failed image.
          i++
          error = true
          continue
        }

        // The index is incremented before it is sent, so the dialog shows how many images have
        // been handled, e.g. 1 after the first.
        activity.postProgress(2013, ++i)
      }

      // Frames of different sizes are centered on white squares of the same size.
      if (differentSize) {
        try {
          for (j: Int in frames.indices) {
            val holder = frames[j]
            var square: Bitmap = holder.bitmap

            // A bitmap wider than h is scaled by h / width, keeping its aspect ratio: 960x720 with
            // h = 480 becomes 480x360.
            if (square.width > h) {
              val ratio: Float = h.toFloat() / square.width
              square = AppUtils.scaleTo(square, Math.round(square.width * ratio), Math.round(square.height * ratio))
            }

            val newBitmap: Bitmap = Bitmap.createBitmap(h, h, config)
            // A landscape bitmap goes at left 0 and is centered vertically, so 480x360 on a 480
            // square gets top = round(120 * 0.5) = 60. A portrait bitmap gets top 0 and is
            // centered horizontally.
            val left: Float = if (square.width > square.height) 0f else Math.round((h - square.width) * .5f).toFloat()
            val top: Float = if (square.width < square.height) 0f else Math.round((h - square.height) * .5f).toFloat()
            val canvas = Canvas(newBitmap)
            canvas.drawColor(Color.WHITE)
            canvas.drawBitmap(square, left, top, null)

            holder.bitmap = newBitmap
            // The source is recycled once it has been drawn onto newBitmap, which replaces it in
            // the holder.
            square.recycle()
          }
        } catch (e: OutOfMemoryError) {
          activity.error(e.message, e)

          with(FirebaseCrashlytics.getInstance()) {
            val message = "E/${logTag}: OutOfMemoryError : ImageLoaderRunnable #diffSize : " +
                "size=${frames.size}, year=${ApplicationLoader.getVersionCode()}"
            log(message)
            recordException(e)
          }

          sendMessage(2016)
          return
        } catch (e: Exception) {
          activity.error(e.message, e)
          FirebaseCrashlytics.getInstance().recordException(e)
          sendMessage(2014)
          return
        }

      }

      // 2012 is sent before 2015, so the partial-failure toast appears after the editor has
      // started with the images that did load.
      sendMessage(2012)
      if (error) {
        sendMessage(2015)
      }
    }
  }

  private fun loadImageFrames() {
    runInBackground(ImageLoaderRunnable())
  }

  /**
   * Decodes nothing itself. It installs a VideoSurfaceListener that plays the trimmed range
   * silently on the video surface and captures frames as the surface updates. playedMs and
   * lastPosition are the listener's running counters between updates.
   */
  private inner class VideoPlaybackRunnable : Runnable {
    var playedMs: Int = 0
    var lastPosition: Int = -1

    override fun run() {
      val activity = this@EditorActivity
      val clip = video
      // Target frame count used to choose the capture resolution. The trim length is divided by
      // frameInterval as integers before rounding, so 5000 ms at 100 ms gives 50.
      val expected: Int = Math.round(((clip.trimEnd - clip.trimStart) / frameInterval).toFloat())

      val onPrepared: MediaPlayer.OnPreparedListener = MediaPlayer.OnPreparedListener { player: MediaPlayer ->
        run {
          // The surface takes the video's own width and height, which the capture code later reads
          // back as the surface size, and playback starts at trimStart.
          val layout: ViewGroup.LayoutParams = binding.videoSurface.layoutParams
          layout.width = activity.mediaPlayer.videoWidth
          layout.height = activity.mediaPlayer.videoHeight
          binding.videoSurface.layoutParams = layout
          activity.mediaPlayer.seekTo(video.trimStart)
          activity.mediaPlayer.start()
        }
      }

      val onCompletion: MediaPlayer.OnCompletionListener = MediaPlayer.OnCompletionListener { player: MediaPlayer ->
        run {
          player.stop()
          // Completion ends the load: 2012 closes the dialog and starts the editor with the
          // captured frames, and the surface is hidden.
          activity.sendMessage(2012)
          binding.videoSurface.visibility = View.GONE
        }
      }

      // show progress.
      activity.postProgress(2011, 100)
      // A maximum of 100 matches the percentage that onSurfaceTextureUpdated reports as progress.
      binding.videoSurface.surfaceTextureListener = VideoSurfaceListener(this, onPrepared, onCompletion, activity, expected)
    }
  }

  private fun loadVideoFrames() {
    runInBackground(VideoPlaybackRunnable())
  }

  /**
   * Handles the message codes that the loaders pass to postProgress and sendMessage. It holds the
   * activity only weakly and drops a message once the activity has been collected.
   */
  private class EditorHandler(activity: EditorActivity) : Handler() {
    private val activityRef: WeakReference<EditorActivity> = WeakReference(activity)

    private fun finishRender(activity: EditorActivity, binding: EditorBinding) {
      activity.startPlayback()
      activity.onStateLoaded(activity.state)
      binding.timeline.setThumbnailFrames(activity.frames)
    }

    override fun handleMessage(msg: Message) {
      val activity = activityRef.get() ?: return
      val binding = activity.binding

      when (msg.what) {
        2011 -> {
          // For 2011, arg1 becomes the dialog maximum, progress restarts at 0 and the numeric
          // label is blanked.
          activity.progressDialog.max = msg.arg1
          activity.progressDialog.progress = 0
          activity.progressDialog.setProgressNumberFormat("")
          activity.progressDialog.show()
        }

        2012 -> {
          activity.progressDialog.dismiss()
          // A load that produced no frames ends the editor with a generic error.
          if (activity.frames.isEmpty()) {
            AppToast.makeText2(activity, activity.getString(R.string.error_occurred), AppToast.LENGTH_SHORT).show()
            activity.finish()
          } else {
            // The timeline duration is the last frame index, e.g. 29 for 30 frames.
            binding.timeline.duration = activity.frames.size - 1
            activity.updateCanvasSize()
            activity.updateFrameInterval()
            activity.setAnimationType(PlayDirection.FORWARD)
            activity.updateFrameInfoText()
            activity.refreshPreview()
            // Playback start, onStateLoaded and the timeline thumbnails go through
            // AppUtils.postOnMain, after the canvas size, interval, direction, title text and
            // preview layout have been set.
            AppUtils.postOnMain { finishRender(activity, binding) }
          }
        }

        2013 -> activity.progressDialog.progress = msg.arg1

        2014 -> {
          activity.progressDialog.dismiss()
          AppToast.makeText2(activity, activity.getString(R.string.error_loading_picture), AppToast.LENGTH_LONG).show()
          activity.finish()
        }

        2015 -> AppToast.makeText2(activity, activity.getString(R.string.error_some_picture), AppToast.LENGTH_LONG).show()

        2016 -> showMemoryError(activity)

        2021 -> activity.onFrameUpdated(activity.state)
      }
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // A successful return from ProActivity queries purchases again, and the billing listener can
    // then unlock the PRO filters.
    if (requestCode == REQUEST_CODE_PRO_FEATURES && resultCode == Activity.RESULT_OK) {
      billingHelper?.queryPurchases()
    }
  }

  override fun onBackPressed() {
    // Back first closes an open filter panel; only when the panel is closed does it leave the
    // editor.
    if (filterPanelOpen) {
      hideFilterPanel()
      return
    }
    super.onBackPressed()
  }

  fun onClickButtonCloseFilter(view: View) {
    hideFilterPanel()
  }

  fun onClickButtonCrop(view: View) {
    openCropFragment()
  }

  fun onClickButtonDecreaseInterval(view: View) {
    AppUtils.logEvent(firebaseAnalytics, "Edit_Fast")
    // Shortens each frame by 10 ms with a floor of 20 ms, then sets the seek bar to duration / 10:
    // 100 ms becomes 90 ms and progress 9, while 20 ms stays 20.
    val value = state.frameDuration - 10
    applyFrameInterval(max(value, 20))
    binding.intervalSeekBar.progress = Math.round(state.frameDuration * 0.1f)
    showStatus(this, state.durationLabel)
    markEdited(this)
  }

  fun onClickButtonDirection(view: View) {
    AppUtils.logEvent(firebaseAnalytics, "Edit_AnimationDirection")
    // Cycles FORWARD → BACKWARD → BOOMERANG → FORWARD, and BOOMERANG_RESERVED also goes to
    // FORWARD. Any other value changes nothing but still marks the state edited.
    when (state.direction) {
      PlayDirection.FORWARD -> {
        setAnimationType(PlayDirection.BACKWARD)
        showStatus(this, getString(R.string.play_backward))
      }

      PlayDirection.BACKWARD -> {
        setAnimationType(PlayDirection.BOOMERANG)
        showStatus(this, getString(R.string.play_forward_backward))
      }

      PlayDirection.BOOMERANG, PlayDirection.BOOMERANG_RESERVED -> {
        setAnimationType(PlayDirection.FORWARD)
        showStatus(this, getString(R.string.play_forward))
      }

      else -> { }
    }
    markEdited(this)
  }

  fun onClickButtonFilter(view: View) {
    AppUtils.logEvent(firebaseAnalytics, "Edit_FilterButton")
    val slideOut: Animation = AnimationUtils.loadAnimation(this, R.anim.tools_slide_out)
    val slideIn: Animation = AnimationUtils.loadAnimation(this, R.anim.tools_slide_in)
    // fillAfter keeps the main tools at the end of their slide-out. The thumbnails are built from
    // frames[0], so at least one frame must be loaded.
    slideOut.fillAfter = true
    binding.mainTools.startAnimation(slideOut)
    binding.filterPanel.startAnimation(slideIn)
    binding.filterPanel.visibility = View.VISIBLE
    binding.filterSelector.generateThumbnails(frames[0].bitmap)
    filterPanelOpen = true
  }

  fun onClickButtonIncreaseInterval(view: View) {
    AppUtils.logEvent(firebaseAnalytics, "Edit_Slow")
    // Lengthens each frame by 10 ms up to maxFrameDelay; with a cap of 1000, 995 becomes 1000.
    val value = state.frameDuration + 10
    applyFrameInterval(min(value, maxFrameDelay))
    binding.intervalSeekBar.progress = Math.round(state.frameDuration * 0.1f)
    showStatus(this, state.durationLabel)
    markEdited(this)
  }

  fun onClickButtonPlay(view: View) {
    if (isPlaying) {
      AppUtils.logEvent(firebaseAnalytics, "Edit_Pause")
      pausePlayback()
    } else {
      AppUtils.logEvent(firebaseAnalytics, "Edit_Play")
      startPlayback()
    }
  }

  fun onClickButtonRevert(view: View) {
    AppUtils.logEvent(firebaseAnalytics, "Edit_Reset")
    // Only the Revert button runs resetEditing, through ConfirmDialogAction; Cancel just dismisses
    // the alert.
    alert(R.string.revert_editing_message, R.string.revert_editing_title) {
      positiveButton(R.string.revert, ConfirmDialogAction())
      negativeButton(R.string.cancel, DismissDialogAction)
    }.show()
  }

  fun onClickButtonText(view: View) {
    openTextEditor(editType = EditType.INPUT)
  }

  override fun onCreate(savedInstance: Bundle?) {
    super.onCreate(savedInstance)
    binding = DataBindingUtil.setContentView(this, R.layout.activity_editor)
    setSupportActionBar(binding.titleBar.toolbar)
    initToolbar()
    // The fps preference is stored as a string and turned into a per-frame interval in ms, e.g.
    // "15" gives round(1000 / 15) = 67.
    frameInterval = (PreferenceManager.getDefaultSharedPreferences(this).getString("pref_key_video_fps", "10")?.toInt() ?: 10).let {
      Math.round(1.0f * 1000 / it)
    }

    // Get the imported data slots.

    val images: ArrayList<MediaFile>? = intent.getParcelableArrayListExtra("extra_images")
    val video: VideoSource? = intent.getParcelableExtra("extra_video")
    val gif: MediaFile? = intent.getParcelableExtra("extra_gif")
    val uri: Uri? = intent.getParcelableExtra("android.intent.extra.STREAM")

    // Decide the ImportDataType from the extras.
    if (images != null) {
      // Extras are checked in this order and the first one present wins; with none, the editor
      // shows an error and finishes. For images, maxFrameDelay is raised here, before the interval
      // seek bar maximum is computed from it below.
      imagePaths.clear()
      imagePaths.addAll(images)
      importDataType = ImportDataType.IMAGE
      maxFrameDelay = 3000
    } else if (video != null) {
      this.video = video
      importDataType = ImportDataType.VIDEO
    } else if (gif != null) {
      this.gif = gif
      importDataType = ImportDataType.GIF
    } else if (uri != null) {
      importDataType = ImportDataType.INTENT
      // The shared stream is copied asynchronously. onStart starts no loader for INTENT, so
      // loading begins in PictureLoadAction once the copy is done.
      importGif(uri)
    } else {
      val message: String = getString(R.string.error_occurred)
      AppToast.makeText2(this, message, AppToast.LENGTH_SHORT).show()
      finish()
      return
    }

    getSupportActionBar()?.run {
      setHomeButtonEnabled(true)
      setHomeAsUpIndicator(R.drawable.ic_yellow_leftarrow)
      setDisplayShowTitleEnabled(false)
      updateFrameInfoText()
    }

    val cancel: String = getString(R.string.cancel)
    // The dialog's Cancel button runs CancelDialogAction, which cancels rather than dismisses, and
    // any cancel finishes the editor; outside touches do not cancel. Showing and dismissing call
    // showProgress and hideProgress.
    this.progressDialog = progressDialog(getString(R.string.loading), null) {
      setProgressNumberFormat("")
      setCancelable(true)
      setCanceledOnTouchOutside(false)
      setButton(ProgressDialog.BUTTON_NEGATIVE, cancel) { dialog, _ ->
        CancelDialogAction(dialog)
      }
      setOnCancelListener { finish() }
      setOnShowListener { showProgress() }
      setOnDismissListener { hideProgress() }
    }

    this.statusFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.editor_status_fade_out)
    this.statusFadeOutAnimation.setAnimationListener(object : Animation.AnimationListener {
      override fun onAnimationStart(animation: Animation) { }
      override fun onAnimationEnd(animation: Animation) {
        binding.statusText.visibility = View.INVISIBLE
      }
      override fun onAnimationRepeat(animation: Animation) { }
    })

    binding.timeline.eventListener = timelineListener
    binding.playButton.setImageLevel(0)
    binding.directionButton.setImageLevel(0)

    // Seek bar units are 10 ms: a 1000 ms cap gives a maximum of 100, and the 3000 ms image cap
    // gives 300.
    val maxInterval: Int = Math.round(maxFrameDelay * 0.1f)
    binding.intervalSeekBar.max = maxInterval
    binding.intervalSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      private var wasPlaying: Boolean = false

      override fun onProgressChanged(seekBar: SeekBar, i: Int, fromUser: Boolean) {
        if (fromUser) {
          // Only user drags change the interval: progress 50 gives 500 ms, and progress 0 or 1
          // falls to the 20 ms floor.
          applyFrameInterval(max(i * 10, 20))
          showStatus(this@EditorActivity, state.durationLabel)
          markEdited(this@EditorActivity)
        }
      }

      override fun onStartTrackingTouch(seekBar: SeekBar) {
        wasPlaying = isPlaying
        pausePlayback()
      }

      override fun onStopTrackingTouch(seekBar: SeekBar) {
        if (wasPlaying) {
          startPlayback()
        }
      }
    })

    binding.alphaSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
      override fun onProgressChanged(seekBar: SeekBar, i: Int, fromUser: Boolean) {
        // The 0–100 seek bar value is stored in state.filterIntensity as a fraction from 0 to 1. The preview
        // alpha is updated for programmatic changes too, such as the reset to 100 in applyFilter.
        state.filterIntensity = i * .01f
        preview.setOriginalAlpha(state.filterIntensity)
        if (fromUser) {
          showStatus(this@EditorActivity, i.toString())
          markEdited(this@EditorActivity)
        }
      }

      override fun onStartTrackingTouch(seekBar: SeekBar) {}
      override fun onStopTrackingTouch(seekBar: SeekBar) {}
    })

    binding.previewContainer.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        // The height is read once, after the first layout, and the listener then removes itself,
        // so later resizes for the keyboard do not overwrite it.
        previewHeight = binding.previewContainer.height
        binding.previewContainer.viewTreeObserver.removeOnGlobalLayoutListener(this)
      }
    })

    // ORIGINAL is prepared and applied before the selector is wired up, so the preview starts
    // unfiltered and the intensity bar is set up.
    val original: FilterEffect = FilterEffect.ORIGINAL
    original.prepare()
    applyFilter(original)
    binding.filterSelector.setOnClickFilterListener(object : FilterSelector.FilterSelectedListener {
      override fun onFilterChosen(filter: FilterEffect) {
        // Choosing a filter opens ProActivity; onFilterApplied is the callback that changes the
        // preview.
        startProActivity()
      }

      override fun onFilterApplied(filter: FilterEffect) {
        AppUtils.logEvent(firebaseAnalytics, "Edit_FilterType", filter.label)
        applyFilter(filter)
        showStatus(this@EditorActivity, filter.label)
        markEdited(this@EditorActivity)
      }
    })

    binding.frameLayoutEditor.setOnTouchListener { view, event->
      if (!filterPanelOpen) {
        return@setOnTouchListener false
      }

      when (event.action) {

        MotionEvent.ACTION_DOWN -> {
          applyFilter(FilterEffect.ORIGINAL, true)
          return@setOnTouchListener true
        }

        MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
          applyFilter(binding.filterSelector.getSelected(), true)
          return@setOnTouchListener true
        }
      }

      return@setOnTouchListener false
    }

    binding.frameLayoutEditor.setOnClickListener { _ ->
      preview.deselectAll()
    }

    binding.textTools.setToolsVisible(true)
    preview.setEventListener(previewListener)
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    menuInflater.inflate(R.menu.menu_editor_action_bar, menu)
    val action: FrameLayout = menu.findItem(R.id.menu_item_next).actionView as FrameLayout
    val button: Button = action.findViewById(R.id.button_menu_action)!!
    button.text = getString(R.string.next)
    button.setOnClickListener { _ -> openShareScreen() }
    return super.onCreateOptionsMenu(menu)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Queued handler messages and callbacks are dropped first; then the player is released and the
    // filter thumbnails are cleared.
    renderHandler?.removeCallbacksAndMessages(null)
    releaseMediaPlayer()
    binding.filterSelector.clearThumbnails()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      // The toolbar's home arrow skips the filter-panel check in onBackPressed and leaves the
      // editor directly.
      AppUtils.logEvent(firebaseAnalytics, "Edit_Close")
      super.onBackPressed()
      return true
    }
    return false
  }

  override fun onResume() {
    super.onResume()
    // Before any frames exist there is nothing to reapply; in that case the 2012 handler calls
    // onStateLoaded.
    if (frames.isNotEmpty()) {
      onStateLoaded(state)
    }
  }

  override fun onStart() {
    super.onStart()
    // A new EditorHandler is installed on each start. Loading runs only while frames is empty, so
    // returning from ShareActivity or ProActivity keeps the frames already in memory.
    setRenderHandler(EditorHandler(this))

    if (frames.isEmpty()) {
      when (importDataType) {
        ImportDataType.IMAGE -> loadImageFrames()
        ImportDataType.VIDEO -> loadVideoFrames()
        ImportDataType.GIF -> loadGifFrames()
        ImportDataType.INTENT -> {}
      }
    }
  }

  override fun onBillingClientReady(billingClient: BillingClient) {
    // Creates the billing controller and queries purchases. A restored purchase whose token passes
    // isPurchased unlocks the PRO filters in the selector.
    billingHelper = GooglePlayController(this, billingClient).also { googlePlay ->
      googlePlay.setPriceCallback(object : GooglePlayController.PurchaseListener {
        override fun onPurchaseRestored(purchaseItem: Purchase2) {
          if (isPurchased(purchaseItem.purchaseToken)) {
            binding.filterSelector.setUnlockType(FilterEffect.FilterAccessLevel.PRO)
          }
        }

        override fun onPriceLoaded(price: String, details: ProductDetails?) { }
      })
    }

    billingHelper?.queryPurchases()
  }

  override fun onPurchaseUpdated(purchase: Purchase) {
    // Any purchase update starts a new query through the same controller.
    billingHelper?.queryPurchases()
  }

  override fun onFrameChanged() {
    // currentFrameIndex is checked against the list bounds before indexing frames.
    if (frames.isNotEmpty() && currentFrameIndex <= frames.size - 1) {
      binding.timeline.setProgress(currentFrameIndex)
      updatePreviewFrame()
    }
  }

  override fun pausePlayback() {
    super.pausePlayback()
    // The play button's image level follows playback: 0 after a pause, 1 after a start.
    binding.playButton.setImageLevel(0)
  }

  override fun startPlayback() {
    super.startPlayback()
    binding.playButton.setImageLevel(1)
  }

  override fun applyFrameInterval(milliseconds: Int) {
    super.applyFrameInterval(milliseconds)
    // Besides the base timing, the duration is stored in the Clip, so the frame info text and the
    // state sent to ShareActivity use it.
    state.frameDuration = milliseconds
    updateFrameInfoText()
  }

  fun refreshPreview() {
    preview.updateLayoutSize()
  }

  override fun attachBaseContext(newBase: Context?) {
    if (newBase == null) {
      super.attachBaseContext(newBase)
    } else {
      // A non-null context is wrapped by ViewPump, so view inflation passes through it.
      super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase))
    }
  }

  override fun setTitleText(title: String) {
    binding.titleBar.setTitle(title)
  }

  override fun setSubtitleText(subtitle: String) {
    binding.titleBar.setSubtitle(subtitle)
  }

  override fun cropImage(cropRect: Rect, rotation: Int) {
    state.crop.set(cropRect)
    state.rotation = rotation

    // With a crop, the canvas takes the crop rectangle's size; an empty crop resets it to the
    // first frame's size. The int rotation is converted with Rotation.fromInt for the preview.
    if (state.hasCrop()) {
      state.setSize(cropRect.width(), cropRect.height())
    } else {
      updateCanvasSize()
    }

    preview.setRotation(Rotation.fromInt(state.rotation))
    refreshPreview()
    markEdited(this@EditorActivity)
  }

  override fun addTextData(text: TextData) {
    // A text already in the preview is updated in place and a new one is added; either way it then
    // gets focus.
    if (text.isAdded()) {
      preview.updateText(text)
    } else {
      preview.addText(text)
    }

    preview.focusText(text)
    markEdited(this@EditorActivity)
  }

  private fun openShareScreen() {
    val loader: ApplicationLoader = application as ApplicationLoader
    // The frame list is handed over through the ApplicationLoader under an id rather than in the
    // intent, together with a bitmap rendered after all texts are deselected. Only the id and the
    // Clip state go into the intent.
    val holderId: String = loader.putFrameList(frames)
    preview.deselectAll()
    loader.putBitmap(holderId, preview.renderToBitmap())

    val intent = Intent(this, ShareActivity::class.java)
    intent.putExtra("extra_frames_holder_id", holderId)
    intent.putExtra("extra_state", state)

    if (filterPanelOpen) {
      hideFilterPanel()
    }

    AppUtils.logEvent(firebaseAnalytics, "Edit_Next")
    AppUtils.logEvent(firebaseAnalytics, "EditNext_FilterType", state.filter.label, true)
    AppUtils.logEvent(firebaseAnalytics, "EditNext_AniType", state.direction.label, true)
    AppUtils.logEvent(firebaseAnalytics, "EditNext_FrameCount", "${state.frameCount}", true)
    AppUtils.logEvent(firebaseAnalytics, "EditNext_AniSpeed", state.durationLabel, true)
    startActivity(intent)
  }

  private fun setGifFile(file: File) {
    // Wraps the copied file as the current gif and starts the same loader as a GIF import.
    gif = MediaFile(3, file)
    loadGifFrames()
  }

  private fun setAnimationType(dir: PlayDirection) {
    state.direction = dir
    // The direction's value is also the direction button's image level.
    binding.directionButton.setImageLevel(dir.value)
  }

  private fun showLoadError() {
    val message: String = getString(R.string.error_memory_or_files)
    // OK only dismisses the alert; cancelling it closes the progress dialog if it is showing and
    // finishes the editor.
    alert(message) {
      positiveButton(android.R.string.ok, DismissDialogAction)
      onCancelled(ProgressCloseAction())
    }.show()
  }

  private fun showStatusText(text: CharSequence) {
    // clearAnimation lets a new status restart the fade from full opacity; the listener set in
    // onCreate hides the text when the fade ends.
    binding.statusText.clearAnimation()
    binding.statusText.text = text
    binding.statusText.visibility = View.VISIBLE
    binding.statusText.startAnimation(statusFadeOutAnimation)
  }

  private fun openCropFragment() {
    // Playback pauses while cropping, and the fragment is given the current frame index. Its
    // callback refreshes the frame info and restarts playback whether or not it was playing
    // before.
    pausePlayback()
    val fragment = CropFragment()
    val transaction: FragmentTransaction = supportFragmentManager.beginTransaction()
    val args = Bundle().apply {
      putInt("KEY_ARGUMENTS_CURRENT_POSITION", currentFrameIndex)
    }

    fragment.arguments = args
    fragment.setCallback {
      refreshFrameInfo(this@EditorActivity)
      startPlayback()
    }
    transaction.run {
      setCustomAnimations(R.animator.fragment_fade_in, R.animator.fragment_fade_out,
        R.animator.fragment_fade_in, R.animator.fragment_fade_out)
      add(R.id.frame_layout_crop, fragment)
      addToBackStack(CropFragment::class.java.simpleName)
      commit()
    }
  }

  private fun startProActivity() {
    val intent = Intent(this, ProActivity::class.java)
    startActivityForResult(intent, REQUEST_CODE_PRO_FEATURES)
  }

  /**
   * The defaults open an empty TextData with EditType.NONE. The newest fragment is kept in
   * textEditFragment, and its done listener acts only while it is still that fragment, so an older
   * editor cannot restore the tools or hide the keyboard.
   */
  private fun openTextEditor(text: TextData = TextData(), editType: EditType = EditType.NONE) {
    val fragment = TextEditFragment()
    val txn: FragmentTransaction = supportFragmentManager.beginTransaction()
    val args = Bundle().apply {
      putParcelable("KEY_ARGUMENTS_TEXT_DATA", text)
      putSerializable("KEY_ARGUMENTS_EDIT_TYPE", editType)
    }

    fragment.arguments = args
    fragment.setOnDoneListener { _ ->
      if (textEditFragment == fragment) {
        refreshFrameInfo(this@EditorActivity)
        setTextEditMode(this@EditorActivity, false)
        val focus: View? = currentFocus

        if (focus != null) {
          val imm: InputMethodManager = getSystemService(INPUT_METHOD_SERVICE)!! as InputMethodManager
          imm.hideSoftInputFromWindow(focus.windowToken, 0)
        }
      }
    }

    // A height from the editor shrinks the preview by that amount; null restores the full height.
    fragment.setOnEditTypeChangedListener { height ->
      updateTextHeight(this@EditorActivity, height)
    }

    // The main tools and timeline are hidden and the title is cleared before the fragment is
    // added.
    setTextEditVisible(true)
    txn.add(R.id.frame_layout_text_edit, fragment)
    txn.addToBackStack(TextEditFragment::class.java.simpleName)
    txn.commit()
    textEditFragment = fragment
  }

  private fun setTextEditVisible(textEditMode: Boolean) {
    binding.mainTools.visibility = if (textEditMode) View.GONE else View.VISIBLE
    binding.timeline.visibility = if (textEditMode) View.GONE else View.VISIBLE

    // Leaving text mode restores the frame info title and a full-height preview.
    if (textEditMode) {
      setTitleText("")
      setSubtitleText("")
    } else {
      updateFrameInfoText()
      updatePreviewHeight(null)
    }
  }

  private fun setTextToolsVisible(focused: Boolean, text: TextData) {
    val textTools: ToolsButtonsBinding = binding.textTools
    // The panel's own deselect and add buttons show while a text is chosen.
    textTools.setToolsVisible(focused)
    binding.mainTools.visibility = if (focused) View.INVISIBLE else View.VISIBLE
    binding.textPanel.visibility = if (focused) View.VISIBLE else View.GONE

    // The listeners capture this text, so they are bound again on every selection to act on the
    // current one. Align steps through alignment.next() and shows the new level on the button.
    if (focused) {
      textTools.doneButton.setOnClickListener { _ ->
        preview.deselectText(text)
      }
      textTools.addButton.setOnClickListener { _ ->
        preview.deselectAll()
        openTextEditor(editType = EditType.INPUT)
      }
      textTools.keyboardButton.setOnClickListener { _ ->
        openTextEditor(text, EditType.INPUT)
      }
      textTools.colorButton.setOnClickListener { _ ->
        openTextEditor(text, EditType.TEXT_COLOR)
      }
      textTools.fontButton.setOnClickListener { _ ->
        openTextEditor(text, EditType.FONT)
      }
      textTools.effectButton.setOnClickListener { _ ->
        openTextEditor(text, EditType.EFFECT)
      }
      textTools.alignButton.setOnClickListener { _ ->
        text.alignment = text.alignment.next()
        preview.updateText(text)
        textTools.alignButton.setImageLevel(text.alignment.level)
      }
      textTools.alignButton.setImageLevel(text.alignment.level)
    } else {
      textTools.doneButton.setOnClickListener(null)
      textTools.keyboardButton.setOnClickListener(null)
      textTools.colorButton.setOnClickListener(null)
      textTools.fontButton.setOnClickListener(null)
      textTools.alignButton.setOnClickListener(null)
    }
  }

  private fun applyFilter(filter: FilterEffect, previewing: Boolean = false) {
    // Applying the filter already in the state does nothing. Previewing mode still stores the
    // filter and swaps the preview filter, but leaves the intensity bar alone; a real apply resets
    // intensity to 100 and shows the bar only for adjustable filters.
    if (state.filter != filter) {
      state.filter = filter
      preview.setFilter(FilterFactory.INSTANCE.createFilter(this, filter))
      if (!previewing) {
        binding.alphaSeekBar.progress = 100
        binding.alphaSeekBar.visibility = if (state.filter.adjustable) View.VISIBLE else View.GONE
      }
    }
  }

  private fun resetEditing() {
    // Returns the trim range, position, crop, rotation, interval, direction and filter to their
    // starting values. The crop is cleared before updateCanvasSize, so the size comes from the
    // first frame again.
    binding.timeline.reset()
    seekTo(0)
    state.crop.set(0, 0, 0, 0)
    updateCanvasSize()
    state.rotation = 0
    preview.setRotation(Rotation.NORMAL)
    refreshPreview()
    updateFrameInterval()
    setAnimationType(PlayDirection.FORWARD)
    applyFilter(FilterEffect.ORIGINAL)
    binding.filterSelector.resetToOriginal()
    startPlayback()
    // A full reset clears the edited marker that markEdited sets.
    binding.setBusy(false)
  }

  /**
   * The canvas takes the first frame's size, or 0x0 when there are no frames.
   */
  private fun updateCanvasSize() {
    if (frames.isEmpty()) {
      state.setSize(0, 0)
    } else {
      state.setSize(frames[0].bitmap.width, frames[0].bitmap.height)
    }
  }

  private fun updateFrameInterval() {
    // Video frames share the trim length evenly: 5000 ms over 48 frames gives round(104.17) = 104
    // ms. Other imports use minFrameDelay, which is the shortest GIF delay or 800 for images.
    var frameDuration: Int = minFrameDelay
    if (importDataType === ImportDataType.VIDEO) {
      frameDuration = Math.round((video.trimEnd - video.trimStart).toFloat() / frames.size)
    }

    applyFrameInterval(frameDuration)
    binding.intervalSeekBar.progress = Math.round(state.frameDuration * 0.1f)
  }

  private fun updateFrameInfoText() {
    val count: Int = if (frames.size == 0) 0 else state.frameCount
    // The duration in seconds is frameDuration × frame count / 1000, shown with two decimals: 100
    // ms over 25 frames gives 2.50.
    val duration: Float = state.frameDuration * count * 0.001f
    val durationText: String = String.format("%.2f", duration)
    setTitleText(resources.getString(R.string.edit))
    setSubtitleText(resources.getString(R.string.frame_info_format, count.toString(), durationText))
  }

  private fun updatePreviewHeight(keyboardHeight: Int?) {
    val params: ViewGroup.LayoutParams = binding.frameLayoutEditor.layoutParams
    // With previewHeight 1200 and a 500 px keyboard, 700 px remain; null goes back to
    // MATCH_PARENT.
    if (keyboardHeight == null) {
      params.height = ViewGroup.LayoutParams.MATCH_PARENT
    } else {
      params.height = previewHeight - keyboardHeight
    }
    binding.frameLayoutEditor.layoutParams = params
  }

  private fun updatePreviewFrame() {
    val holder: BitmapHolder = frames[currentFrameIndex]
    var bitmap: Bitmap = holder.bitmap

    // A recycled bitmap cannot be drawn, so the preview keeps its previous image.
    if (bitmap.isRecycled) {
      return
    }

    // The crop is applied to each frame as it is shown; the holder keeps its uncropped bitmap.
    if (state.hasCrop()) {
      bitmap = AppUtils.cropBitmap(bitmap, state.crop)
    }

    preview.setImage(bitmap)
  }


    /**
     * Drives the video capture. Once the surface exists, it sets up the shared MediaPlayer (muted,
     * no looping, drawing to this surface) and prepares it asynchronously, so playback starts in
     * the prepared listener. Each surface update then decides whether to capture a frame at the
     * current position.
     */
    private inner class VideoSurfaceListener constructor(
        private val runnable: VideoPlaybackRunnable,
        private val preparedListener: MediaPlayer.OnPreparedListener,
        private val completionListener: MediaPlayer.OnCompletionListener,
        private val videoActivity: EditorActivity,
        private val expectedFrameCount: Int
    ) : TextureView.SurfaceTextureListener {

        override fun onSurfaceTextureAvailable(
            surfaceTexture: SurfaceTexture,
            width: Int,
            height: Int
        ) {
            // frames and the played-time counter restart whenever a new surface becomes available.
            frames.clear()
            runnable.playedMs = 0
            val surface = Surface(surfaceTexture)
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
                getMediaPlayerOf(this@EditorActivity).prepareAsync()
            } catch (e: IOException) {
                // A data source that cannot be opened shows the memory/file error alert through
                // 2016.
                sendMessage(2016)
            }
        }

        override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
            try {
                getMediaPlayerOf(this@EditorActivity).setDisplay(null)
            } catch (e: IllegalStateException) {
            }
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true
        }

        override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, i: Int, i2: Int) {
        }

        override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
            val position = getMediaPlayerOf(this@EditorActivity).getCurrentPosition()
            if (getBinding(this@EditorActivity).videoSurface.isAvailable) {

                // Past trimEnd, the completion listener is called directly while the player is
                // still playing, so loading ends at the trim end rather than at the end of the
                // file.
                if (position > getVideo(this@EditorActivity).trimEnd) {
                    if (getMediaPlayerOf(
                            this@EditorActivity
                        ).isPlaying()
                    ) {
                        completionListener.onCompletion(getMediaPlayerOf(this@EditorActivity))
                    }
                } else {
                    if (position > getVideo(this@EditorActivity).trimStart) {
                        // While lastPosition is still -1 a frame is captured at once. Otherwise
                        // the time since the last update adds up in playedMs, and a frame is
                        // captured only when it reaches frameInterval, with the remainder carried
                        // over. At 100 ms, steps of 33 give 33, 66 and 99 without a capture; 132
                        // captures and keeps 32.
                        if (runnable.lastPosition >= 0
                        ) {
                            runnable.playedMs = (
                                runnable.playedMs + (position - runnable.lastPosition)
                            )
                            if (runnable.playedMs < getFrameInterval(this@EditorActivity)
                            ) {
                                runnable.lastPosition = position
                                return
                            }
                            runnable.playedMs = (
                                runnable.playedMs % getFrameInterval(this@EditorActivity)
                            )
                        }
                        // The holder gets the next index in capture order along with the current
                        // position.
                        val index = frames.size
                        val bitmapHolder = BitmapHolder(
                            index, position
                        )
                        val imageWidth = getBinding(this@EditorActivity).videoSurface.getWidth()
                        val imageHeight = getBinding(this@EditorActivity).videoSurface.getHeight()
                        var resWidth: Int
                        var resHeight: Int
                        val resolution = Resolution.pickSquareSize(expectedFrameCount)
                        resWidth = resolution.width
                        resHeight = resolution.height
                        // Fit the view's aspect ratio into the resolution; capture at view size unless that means downscaling
                        val scale: Float
                        // For a 480x480 resolution and a 1080x1920 surface, 1 is not above 1.78,
                        // so scale = 480 / 1920 = 0.25 and the width becomes 270, giving a 270x480
                        // capture. A 320x240 surface gives scale = 480 / 320 = 1.5 and is captured
                        // at 320x240.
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
                                bitmap = getBinding(this@EditorActivity).videoSurface.getBitmap(
                                    imageWidth,
                                    imageHeight
                                ) ?: return
                            } else {
                                bitmap = getBinding(this@EditorActivity).videoSurface.getBitmap(
                                    resWidth,
                                    resHeight
                                ) ?: return
                            }
                            // The capture is flattened on black with the bitmap config chosen for
                            // the expected frame count.
                            bitmapHolder.bitmap = AppUtils.flattenOnBlack(
                                bitmap,
                                getBitmapConfig(
                                    this@EditorActivity, expectedFrameCount
                                )
                            )
                            frames.add(bitmapHolder)
                        } catch (e: OutOfMemoryError) {
                            FirebaseCrashlytics.getInstance().log(
                                "E/" + (this@EditorActivity).getLogTag() + ": OutOfMemoryError : VideoFrameLoaderRunnable : frameCount=" + frames.size + ", year=" + ApplicationLoader.getVersionCode()
                            )
                            sendMessage(2016)
                            return
                        }
                    }
                }
                // Except after a failed capture, every update while the surface is available
                // leaves lastPosition at the current position, including updates before trimStart.
                runnable.lastPosition = position
                // Progress is the percentage of the trim range played: trimStart 1000, trimEnd
                // 6000 and position 3500 give 50.
                postProgress(
                    2013,
                    Math.round(
                        (position - getVideo(this@EditorActivity).trimStart).toFloat() / (getVideo(this@EditorActivity).trimEnd - getVideo(
                            this@EditorActivity
                        ).trimStart) * 100)
                )
            }
        }
    }

    /**
     * Runs on the UI thread after importGif's copy and loads the copied file as the GIF import.
     */
    inner class PictureLoadAction(private val file: File) : Function1<EditorActivity, Unit> {
        override fun invoke(p0: EditorActivity) {
            setGifFileOf(this@EditorActivity, file)
        }
    }

    /**
     * Shown when copying the shared stream fails.
     */
    inner class ErrorToastAction : Function1<EditorActivity, Unit> {
        override fun invoke(p0: EditorActivity) {
            AppToast.makeText2(
                this@EditorActivity,
                getString(R.string.error_loading_picture),
                AppToast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The alert button callbacks receive the DialogInterface, which is why these actions implement
     * Function1<DialogInterface, Unit>; this one resets every edit.
     */
    inner class ConfirmDialogAction : Function1<DialogInterface, Unit> {
        override fun invoke(p0: DialogInterface) {
            resetEditingOf(this@EditorActivity)
        }
    }

    object DismissDialogAction : Function1<DialogInterface, Unit> {
        override fun invoke(dialog: DialogInterface) {
            dialog.dismiss()
        }
    }

    /**
     * Calls cancel rather than dismiss, so the progress dialog's cancel listener finishes the
     * editor.
     */
    object CancelDialogAction : Function1<DialogInterface, Unit> {
        override fun invoke(dialog: DialogInterface) {
            dialog.cancel()
        }
    }

    /**
     * Closes the progress dialog if it is still showing, then finishes the editor.
     */
    inner class ProgressCloseAction : Function1<DialogInterface, Unit> {
        override fun invoke(p0: DialogInterface) {
            if (getProgressDialog(
                    this@EditorActivity
                ).isShowing
            ) {
                getProgressDialog(this@EditorActivity).dismiss()
            }
            finish()
        }
    }

    /**
     * Initializers for the lazy properties above: each builds a new empty list, a new MediaPlayer
     * or a new Clip on first access.
     */
    object FrameBufferProvider : Function0<ArrayList<BitmapHolder>> {
        override fun invoke(): ArrayList<BitmapHolder> {
            return ArrayList<BitmapHolder>()
        }
    }

    object FramesListProvider : Function0<ArrayList<MediaFile>> {
        override fun invoke(): ArrayList<MediaFile> {
            return ArrayList<MediaFile>()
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

  /**
   * Static helpers that forward to private instance members, so the handler, listeners and nested
   * classes can reach them through the activity passed in.
   */
  companion object {
    private const val REQUEST_CODE_PRO_FEATURES = 10004

    @JvmStatic
    private fun showMemoryError(activity: EditorActivity) {
      activity.showLoadError()
    }

    private fun showStatus(activity: EditorActivity, status: CharSequence) {
      activity.showStatusText(status)
    }

    private fun openTextEditorFromPreview(activity: EditorActivity, text: TextData, editType: EditType) {
      activity.openTextEditor(text, editType)
    }

    private fun setTextEditMode(activity: EditorActivity, textEditMode: Boolean) {
      activity.setTextEditVisible(textEditMode)
    }

    private fun setTextTools(activity: EditorActivity, focused: Boolean, text: TextData) {
      activity.setTextToolsVisible(focused, text)
    }

    private fun updateTextHeight(activity: EditorActivity, keyboardHeight: Int?) {
      activity.updatePreviewHeight(keyboardHeight)
    }

    private fun refreshFrameInfo(activity: EditorActivity) {
      activity.updateFrameInfoText()
    }

    @JvmStatic
    private fun getBitmapConfig(activity: EditorActivity, frameCount: Int): Bitmap.Config {
      return activity.chooseBitmapConfig(frameCount)
    }

    private fun markEdited(activity: EditorActivity) {
      activity.binding.setBusy(true)
    }

    private fun getMediaPlayerOf(activity: EditorActivity): MediaPlayer = activity.mediaPlayer

    private fun getVideo(activity: EditorActivity): VideoSource = activity.video

    private fun getBinding(activity: EditorActivity): EditorBinding = activity.binding

    private fun getFrameInterval(activity: EditorActivity): Int = activity.frameInterval

    private fun getProgressDialog(activity: EditorActivity): ProgressDialog = activity.progressDialog

    private fun setGifFileOf(activity: EditorActivity, file: File) {
      activity.setGifFile(file)
    }

    private fun resetEditingOf(activity: EditorActivity) {
      activity.resetEditing()
    }
  }
}

/*
 * Lets the user pick a time range of a video while a muted preview loops inside that range, then
 * hands the trimmed VideoSource to EditorActivity. The source comes from a shared stream, which is
 * first copied into the cache on a background thread, or else from a video URI extra or a
 * MediaFile path. A player is created when the texture surface becomes available or when the
 * imported copy is ready. Preparation sets playbackReady, sizes the trimmer and the texture view,
 * and starts playback along with a progress thread. That thread posts position updates to the main
 * thread, which move the trimmer marker and jump back to the trim start after the trim end.
 * threadLock guards the player check and the progressThread field.
 */
package me.imgbase.imgplay.android

import analytics.AppToast
import analytics.AppUtils
import android.content.Intent
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.FrameLayout
import androidx.databinding.DataBindingUtil
import app.databinding.TrimmerViewBinding
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import me.imgbase.imgplay.android.views.TimelineTrimmer
import app.effect.MediaFile
import app.effect.VideoSource

class VideoTrimActivity : BaseActivity() {
    private lateinit var binding: TrimmerViewBinding
    /**
     * Holds the source URI, its duration and the trim range in milliseconds. It is null until a
     * source is set, and every player step returns early without it.
     */
    private var trimState: VideoSource? = null
    private var player: MediaPlayer? = null
    /**
     * Set only in onPlayerPrepared, and nothing here sets it back to false.
     */
    private var playbackReady = false
    /**
     * Non-null while a progress loop runs; the loop clears it when it exits, so a later start
     * creates a fresh thread.
     */
    private var progressThread: Thread? = null
    private val threadLock = Any()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = DataBindingUtil.setContentView(this, R.layout.activity_video_trim)
        setSupportActionBar(binding.toolbar.toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_yellow_leftarrow)
            actionBar.setDisplayShowTitleEnabled(false)
            binding.toolbar.setSubtitle(getString(R.string.trim))
        }

        // When the surface appears before any source is set, preparePlayer returns at once. For
        // shared streams the player is then created once the copy finishes.
        binding.textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                preparePlayer()
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
            }

            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                player?.setDisplay(null)
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }
        }

        binding.trimmer.eventListener = object : TimelineTrimmer.RangeListener {
            override fun onRangeChanged(start: Int, end: Int) {
                // Each range change updates the source and the toolbar label immediately. Playback
                // only restarts from the new start in onDragEnded.
                trimState?.setTrim(start, end)
                updateTimeLabel()
            }

            // Starts the preview again from the new trim start once the user lets go of the range.
            // onDragStarted pauses it while the user drags.
            override fun onDragEnded() {
                val current = player
                if (current != null && !current.isPlaying && trimState != null) {
                    current.seekTo(trimState!!.trimStart)
                    current.start()
                }
            }

            override fun onDragStarted() {
                player?.pause()
            }
        }

        val localIntent = intent
        // Precedence: the shared stream extra wins, then the video URI extra, then the MediaFile
        // path. The path is used only if that file exists. If the intent has a stream and a URI,
        // the stream is imported and the URI is ignored.
        var videoUri = localIntent.getParcelableExtra<Uri>("extra_video_uri")
        val mediaImage = localIntent.getParcelableExtra<MediaFile>("extra_image")

        if (videoUri == null && mediaImage != null) {
            val imageFile = File(mediaImage.path)
            if (imageFile.exists()) {
                videoUri = Uri.fromFile(imageFile)
            }
        }

        val streamUri = localIntent.getParcelableExtra<Uri>("android.intent.extra.STREAM")

        when {
            streamUri != null -> importSharedVideo(streamUri)
            videoUri != null -> setVideoSource(videoUri)
            else -> {
                AppToast.makeText2(this, getString(R.string.error_occurred), AppToast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    override fun onDestroy() {
        releasePlayer()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_trim_action_bar, menu)
        // The menu item uses a custom action view, so its button gets its own click listener that
        // leads to openEditor.
        val menuView = menu.findItem(R.id.menu_item_next).actionView
        val button = (menuView as FrameLayout).findViewById<View>(R.id.button_menu_action) as Button
        button.text = getString(R.string.next)
        button.setOnClickListener { onNextClicked(it) }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> false
        }
    }

    private fun setVideoSource(sourceUri: Uri) {
        trimState = VideoSource(sourceUri)
    }

    /**
     * Any earlier player is released first, so later calls (surface ready, imported file ready)
     * keep a single player. The player is muted. prepareAsync reports to onPlayerPrepared, and a
     * video that cannot be opened is reported like a player error.
     */
    private fun preparePlayer() {
        releasePlayer()
        if (trimState == null) {
            return
        }

        player = MediaPlayer().also { mediaPlayer ->
            mediaPlayer.setVolume(0f, 0f)
            mediaPlayer.setOnPreparedListener(::onPlayerPrepared)
            mediaPlayer.setOnCompletionListener { completedPlayer -> onPlaybackCompleted(mediaPlayer, completedPlayer) }
            mediaPlayer.setOnErrorListener(::onPlayerError)

            try {
                mediaPlayer.setDataSource(this, trimState!!.uri)
                mediaPlayer.prepareAsync()
            } catch (e: IOException) {
                e.printStackTrace()
                onPlayerError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
            }
        }
    }

    private fun onPlayerPrepared(player: MediaPlayer) {
        // playbackReady must be set before fitVideoToLayout and startPlaybackOnSurface, since both
        // return early without it. The trimmer's maximum trim size comes from
        // AppUtils.getFrameDelay for this source.
        val source = trimState ?: return
        val videoDuration = player.duration
        val maxTrimSize = AppUtils.getFrameDelay(this, source.uri)

        playbackReady = true
        source.setDuration(videoDuration)
        binding.trimmer.duration = videoDuration
        binding.trimmer.setMaxTrimSize(maxTrimSize)
        binding.trimmer.setVideoUri(source.uri)
        fitVideoToLayout()
        startPlaybackOnSurface()
        updateTimeLabel()
    }

    // Loops playback back to the start of the trimmed range.
    private fun onPlaybackCompleted(mediaPlayer: MediaPlayer, player: MediaPlayer?) {
        // Seeks the player that was created in preparePlayer rather than the one passed in by the
        // callback.
        if (playbackReady) {
            trimState?.let {
                mediaPlayer.seekTo(it.trimStart)
                mediaPlayer.start()
            }
        }
    }

    /**
     * Any error, whatever its what and extra codes, shows a toast and closes the screen.
     */
    private fun onPlayerError(player: MediaPlayer, what: Int, extra: Int): Boolean {
        AppToast.makeText2(this, getString(R.string.error_occurred), AppToast.LENGTH_LONG).show()
        finish()
        return false
    }

    private fun startPlaybackOnSurface() {
        // Playback needs three things: an available surface, a player and a finished preparation.
        if (!binding.textureView.isAvailable || player == null || !playbackReady) {
            return
        }

        val activeSurface = binding.textureView.surfaceTexture
        player!!.setSurface(Surface(activeSurface))
        player!!.seekTo(trimState!!.trimStart)
        player!!.start()

        // Checking and setting the thread under the lock means only one progress loop runs, even
        // when playback is started again.
        synchronized(threadLock) {
            if (progressThread == null) {
                progressThread = Thread(progressTask).also {
                    it.start()
                }
            }
        }
    }

    // Scales the texture view so the video keeps its aspect ratio inside the bounds.
    private fun fitVideoToLayout() {
        val activePlayer = player ?: return
        if (!playbackReady) {
            return
        }

        val container = binding.container
        val containerWidth = container.measuredWidth.toFloat()
        val containerHeight = container.measuredHeight.toFloat()
        val videoWidth = activePlayer.videoWidth.toFloat()
        val videoHeight = activePlayer.videoHeight.toFloat()
        val layoutSize = binding.textureView.layoutParams

        // The view is fitted on the constrained side only. Example: a 1080x1000 container (ratio
        // 1.08) and a 720x1280 video (ratio 0.5625) give width = round(1000 / 1280 * 720) =
        // round(562.5) = 563, and the height is left unchanged.
        if (containerWidth / containerHeight > videoWidth / videoHeight) {
            layoutSize.width = Math.round(containerHeight / videoHeight * videoWidth)
        } else {
            layoutSize.height = Math.round(containerWidth / videoWidth * videoHeight)
        }

        binding.textureView.layoutParams = layoutSize
    }

    private fun updateTimeLabel() {
        val activeTrim = trimState ?: return
        // Both ends are formatted by AppUtils.formatDuration and shown as "start ~ end" in the
        // toolbar title.
        val start = AppUtils.formatDuration(activeTrim.trimStart.toLong())
        val end = AppUtils.formatDuration(activeTrim.trimEnd.toLong())
        binding.toolbar.setTitle("$start ~ $end")
    }

    // Posts progress updates about every 33 ms while a prepared player exists.
    private fun runProgressLoop() {
        // The loop ends when the player is gone or not yet prepared, and it clears progressThread
        // on the way out. UI work is posted to the main thread because this runs on a background
        // thread.
        var shouldContinue = true

        while (shouldContinue) {
            synchronized(threadLock) {
                shouldContinue = try {
                    player != null
                } catch (e: Exception) {
                    e.printStackTrace()
                    false
                }
            }

            if (shouldContinue && playbackReady) {
                AppUtils.postOnMain { updateProgressOnce() }

                try {
                    Thread.sleep(33)
                } catch (e: Exception) {
                    e.printStackTrace()
                    // Restores the interrupt flag after an interrupted sleep; the loop itself
                    // keeps going.
                    Thread.currentThread().interrupt()
                }
            } else {
                synchronized(threadLock) {
                    progressThread = null
                }
                shouldContinue = false
            }
        }
    }

    private fun updateProgressOnce() {
        val activePlayer = player ?: return
        // Updates are skipped while paused, for example during a drag.
        if (!activePlayer.isPlaying || trimState == null) {
            return
        }

        val currentPosition = activePlayer.currentPosition
        binding.trimmer.setProgress(currentPosition)
        // Wraps playback at the range end. With trimStart 1000 and trimEnd 5000, a position of
        // 5033 seeks back to 1000. Because updates arrive about 33 ms apart, playback can run
        // slightly past trimEnd.
        if (currentPosition > trimState!!.trimEnd) {
            activePlayer.seekTo(trimState!!.trimStart)
        }
    }

    private fun releasePlayer() {
        // Nulling the field also makes the progress loop stop on its next check.
        player?.let {
            it.stop()
            it.release()
        }
        player = null
    }

    private fun openEditor() {
        // Only the VideoSource with its trim range is passed on. The player is released before the
        // editor starts, and this screen finishes so Back does not return here.
        val editorIntent = Intent(applicationContext, EditorActivity::class.java).also { intent ->
            intent.putExtra("extra_video", trimState)
        }
        releasePlayer()
        startActivity(editorIntent)
        finish()
    }

    private fun onNextClicked(@Suppress("UNUSED_PARAMETER") view: View?) {
        openEditor()
    }

    private val progressTask = Runnable { runProgressLoop() }

    private fun importSharedVideo(sourceUri: Uri) {
        // The progress bar stays visible until the copy thread's finally block hides it.
        binding.progressBar.visibility = View.VISIBLE
        Thread { copyImportedStream(sourceUri) }.start()
    }

    // Copies the shared content into the cache directory so it can be played from a file.
    private fun copyImportedStream(sourceUri: Uri) {
        // The cache file name uses the extension mapped from the content's MIME type, so an import
        // of the same type replaces the previous copy.
        val extension = MimeTypeMap.getSingleton()
                .getExtensionFromMimeType(contentResolver.getType(sourceUri))

        try {
            val copiedFile = File(cacheDir, "imported.$extension")
            // When no stream can be opened, this returns without an error toast. The finally block
            // still hides the progress bar.
            val inputStream = contentResolver.openInputStream(sourceUri) ?: return

            val outputStream = FileOutputStream(copiedFile)
            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
            var count = inputStream.read(buffer)
            // read returns -1 at the end of the stream, which ends the loop.
            while (count > 0) {
                outputStream.write(buffer, 0, count)
                count = inputStream.read(buffer)
            }

            outputStream.close()
            inputStream.close()
            // The result is handed to the main thread, because setting the source and creating the
            // player touch activity state.
            AppUtils.postOnMain { onImportedFileReady(copiedFile) }
        } catch (e: IOException) {
            e.printStackTrace()
            AppUtils.postOnMain { showLoadError() }
        } finally {
            // Runs after success, after an I/O error and after the early return alike.
            AppUtils.postOnMain { hideLoadingIndicator() }
        }
    }

    private fun onImportedFileReady(videoFile: File) {
        loadVideoFile(videoFile)
    }

    private fun loadVideoFile(videoFile: File) {
        val videoUri = Uri.fromFile(videoFile)
        setVideoSource(videoUri)
        // Replaces the source and builds a new player. preparePlayer releases any earlier one
        // first.
        preparePlayer()
    }

    private fun showLoadError() {
        val message = getString(R.string.error_loading_picture)
        AppToast.makeText2(this@VideoTrimActivity, message, AppToast.LENGTH_LONG).show()
        finish()
    }

    private fun hideLoadingIndicator() {
        binding.progressBar.visibility = View.GONE
    }
}

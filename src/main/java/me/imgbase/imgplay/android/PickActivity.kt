/*
 * Shows the device's media as a grid and lets the user pick photos for a multi-image edit, or open
 * one video or GIF in the editor or the trimmer. Loading runs on a single background thread
 * through MediaLoadTask. Its progress arrives as handler messages, sent directly or forwarded from
 * the "broadcast_image" local broadcast, and ActivityHandler applies them to the views on the main
 * thread. mediaItems is shared with the adapter, and selection order is kept in each item's
 * position field, from 1 up to selectedCount. The call order matters: onCreate restores the saved
 * action and start album, onStart creates the handler, and the guide or the permission check then
 * posts HANDLER_CONTENT_READY, which starts the first load.
 */
package me.imgbase.imgplay.android

import adapter.ShareItemAdapter
import analytics.AppToast
import analytics.AppUtils
import analytics.GooglePlayController
import analytics.MediaLoadTask
import analytics.MediaStoreHelper
import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import app.databinding.ImageSelectBinding
import app.effect.MediaFile
import app.effect.MediaFolder
import app.effect.VideoSource
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.android.billingclient.api.BillingClient
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import me.imgbase.imgplay.android.views.PickActionSelector
import me.imgbase.imgplay.android.views.PickActionSelector.Action
import me.imgbase.imgplay.android.views.WrapContentGridLayoutManager
import com.google.firebase.perf.FirebasePerformance
import prefs.PrefsHelper
import java.io.File
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask
import textsticker.StartGuideDialog
import util.PurchaseUtils

class PickActivity : BaseActivity() {
    private lateinit var binding: ImageSelectBinding
    /**
     * Created in onStart, so sendMessage does nothing before that point.
     */
    private var handler: Handler? = null
    private lateinit var adapter: ShareItemAdapter
    /**
     * Holds at most one loader, because runOnMediaThread stops the previous thread before starting
     * a new one.
     */
    private var mediaThread: Thread? = null
    private var actionMode: ActionMode? = null
    /**
     * Number of selected items, which is also the highest position value among them; a finished
     * load can overwrite it from the message's arg1.
     */
    private var selectedCount = 0
    private var selectedAlbum: MediaFolder? = null
    /**
     * Album id saved in the last session; while it is non-null, startMediaLoad does nothing, so
     * the first load waits for the album broadcast to resolve it.
     */
    private var startAlbum: String? = null
    /**
     * Set when a load is launched and cleared only by the FINISHED or FAILED message, which keeps
     * loads from overlapping.
     */
    private var isLoading = false
    private lateinit var contentObserver: ContentObserver
    private var guideDialog: StartGuideDialog? = null
    private var billingHelper: GooglePlayController? = null
    /**
     * Non-null for one second after a manual refresh; while it is set, the FINISHED message leaves
     * the spinner visible.
     */
    private var refreshTask: TimerTask? = null

    private val defaultPickAction = Action.PHOTO_TO_GIF
    /**
     * This same list is handed to the adapter in onCreate, so clearing or changing it here changes
     * what the grid shows on its next refresh.
     */
    private val mediaItems: ArrayList<MediaFile> = ArrayList()
    /**
     * Replaced whole on each album broadcast; an album menu item's order is an index into this
     * list.
     */
    private val albums = ArrayList<MediaFolder>()
    /**
     * Starts as NONE so that the restored action is not skipped by the equality check in
     * setPickAction.
     */
    private var pickAction = Action.NONE

    /**
     * Lazy because binding is only assigned in onCreate; the menu is anchored to the folder title.
     */
    private val albumMenu: PopupMenu by lazy {
        return@lazy PopupMenu(this, binding.folderTitleText)
    }

    interface ViewClickListener {
        fun onClick(view: View)
    }

    /**
     * Both setters and fetchAndActivate run asynchronously, so the flag read on the last line
     * comes from values already active or from the XML defaults, not from this fetch; 3600 s sets
     * how old cached values may be before a new fetch happens.
     */
    private fun initRemoteConfig() {
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L).build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)
        remoteConfig.fetchAndActivate()
        FirebasePerformance.getInstance().setPerformanceCollectionEnabled(remoteConfig.getBoolean("performance_enabled"))
    }

    /**
     * Returns false when the resolver reports no MIME type for the uri.
     */
    private fun isVideoUri(uri: Uri): Boolean {
        val type = contentResolver.getType(uri)
        return type != null && type.startsWith("video/")
    }

    /**
     * The task receives the current pickAction and selectedAlbum, and reports back only through
     * handler messages.
     */
    private fun startMediaLoad() {
        if (hasStoragePermission() && !isLoading && startAlbum == null) {
            isLoading = true
            runOnMediaThread(MediaLoadTask(this, adapter, pickAction, selectedAlbum))
        }
    }

    /**
     * On show, the layer is made visible before it fades in; on hide, it is set to GONE only in
     * onAnimationEnd, so it stays visible while fading out.
     */
    private fun setActionPanelVisible(visible: Boolean) {
        binding.toolbarPick.setPickUp(visible)
        if (visible) {
            binding.dimmedLayer.visibility = View.VISIBLE
            var animation = AnimationUtils.loadAnimation(this, R.anim.pick_action_dimmed_fade_in)
            binding.dimmedLayer.startAnimation(animation)
        } else {
            var animation = AnimationUtils.loadAnimation(this, R.anim.pick_action_dimmed_fade_out)
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    binding.dimmedLayer.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation) {}

                override fun onAnimationStart(animation: Animation) {}
            })
            binding.dimmedLayer.startAnimation(animation)
        }
    }

    private val actionModeCallback: ActionMode.Callback = object : ActionMode.Callback {
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning false tells the framework the menu was not changed.
            return false
        }

        // Runs on finish() or back: any remaining selection is cleared and actionMode is nulled,
        // so the next tap on a selectable item starts a new mode.
        override fun onDestroyActionMode(mode: ActionMode) {
            if (selectedCount > 0) {
                clearSelection()
            }
            actionMode = null
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (item.itemId == R.id.menu_item_select_all) {
                selectAllItems()
                return true
            }
            return false
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val inflater = mode.menuInflater
            inflater.inflate(R.menu.menu_make_action_mode, menu)
            // The make item's action view is a FrameLayout holding the button; the !! throws if
            // the layout lacks button_menu_action.
            val customView = menu.findItem(R.id.menu_item_make).actionView as FrameLayout
            val makeButton = customView.findViewById<Button>(R.id.button_menu_action)!!
            makeButton.text = getString(R.string.make)
            // selectedImages is built before clearSelection runs, so the editor gets the picks;
            // finish() then reaches onDestroyActionMode with selectedCount already 0, so nothing
            // is cleared twice.
            makeButton.setOnClickListener {
                openImageListEditor(selectedImages)
                clearSelection()
                actionMode?.finish()
            }
            actionMode = mode
            // Each new mode starts counting from zero.
            selectedCount = 0
            return true
        }
    }
    private val adapterListener: ShareItemAdapter.ShareEventListener = object : ShareItemAdapter.ShareEventListener {
        override fun onFooterClicked() {
            AppUtils.logEvent(firebaseAnalytics, "List_CameraFrom_Cell")
            startCamera()
        }

        // The adapter was built over this same list, so an adapter position indexes mediaItems
        // directly.
        override fun onItemClicked(position: Int) {
            val item = mediaItems[position]
            // Type 1 items are selectable, type 2 opens as video, type 3 as GIF
            if (item.mediaType == 1) {
                if (actionMode == null) {
                    actionMode = startSupportActionMode(actionModeCallback)
                }
                // At 100 selected, a tap shows the limit toast and toggles nothing, even on an
                // item that is already selected.
                if (selectedCount >= 100) {
                    val message = getString(R.string.limited_select_description)
                    AppToast.makeText2(this@PickActivity, message, AppToast.LENGTH_SHORT).show()
                } else {
                    toggleItemSelection(position)
                    actionMode?.let { mode ->
                        mode.title = getString(R.string.n_selected, selectedCount)
                        // Deselecting the last item ends the mode, which also clears selection
                        // through onDestroyActionMode.
                        if (selectedCount == 0) {
                            mode.finish()
                        }
                    }
                }
            } else if (item.mediaType == 2) {
                openVideoItem(item)
            } else if (item.mediaType == 3) {
                openGifEditor(item)
            }
        }

        // Cancel simply retries the load, subject to the same gates as any other load.
        override fun onCancelClicked() {
            startMediaLoad()
        }
    }

    private fun requestStoragePermission() {
        ActivityCompat.requestPermissions(this,
                requiredPermissions, REQUEST_CODE_STORAGE)
    }

    /**
     * Newly selected items continue numbering in list order: with 2 already picked, the next
     * unselected items get positions 3, 4 and so on. The 100-item cap in onItemClicked is not
     * checked here.
     */
    private fun selectAllItems() {
        for (item in mediaItems) {
            if (!item.isSelected) {
                selectedCount++
                item.isSelected = true
                item.position = selectedCount
            }
        }
        actionMode?.title = getString(R.string.n_selected, selectedCount)
        adapter.refreshItems()
    }

    /**
     * Messages are dropped while handler is null; arg defaults to 0 for the callers that carry no
     * count.
     */
    private fun sendMessage(what: Int, arg: Int = 0) {
        handler?.let { handler ->
            val message = handler.obtainMessage()
            if (message != null) {
                message.what = what
                message.arg1 = arg
                message.sendToTarget()
            }
        }
    }

    /**
     * A null album is ignored; the saved id becomes startAlbum on the next launch.
     */
    private fun setSelectedAlbum(album: MediaFolder?) {
        if (album != null) {
            selectedAlbum = album
            binding.model = album
            val editor = PrefsHelper.getDefaultSharedPreferences(this).edit()
            editor.putString("pref_key_start_album", album.id)
            editor.apply()
        }
    }

    private val overlayClickListener: ViewClickListener = object : ViewClickListener {
        override fun onClick(view: View) {
            setDimmedOverlayVisible()
        }

    }

    /**
     * The selector closes before the switch. CAMERA and LIBRARY start no load, because
     * setPickAction only launches an external activity for them and leaves pickAction unchanged.
     */
    private val actionSelectListener: PickActionSelector.OnActionSelectedListener = object : PickActionSelector.OnActionSelectedListener {
        override fun onActionSelected(type: Action) {
            setDimmedOverlayVisible(false)
            setPickAction(type)
            when (type) {
                Action.VIDEO_TO_GIF -> {
                    AppUtils.logEvent(firebaseAnalytics, "List_MenuVideos")
                    startMediaLoad()
                }
                Action.PHOTO_TO_GIF -> {
                    AppUtils.logEvent(firebaseAnalytics, "List_MenuPhotos")
                    startMediaLoad()
                }
                Action.EDIT_GIF -> {
                    AppUtils.logEvent(firebaseAnalytics, "List_MenuGIFs")
                    startMediaLoad()
                }
                Action.CAMERA -> {
                    AppUtils.logEvent(firebaseAnalytics, "List_MenuCamera")
                }
                Action.LIBRARY ->
                    AppUtils.logEvent(firebaseAnalytics, "List_Library")
                else -> {
                }
            }
        }
    }

    private fun sendPermissionDeniedMessage() {
        sendMessage(HANDLER_SHOW_PERMISSION, 0)
    }

    private fun sendContentReadyMessage() {
        sendMessage(HANDLER_CONTENT_READY, 0)
    }

    /**
     * Albums are always replaced, but selection happens only while a start album is pending. If no
     * id matches (compared with PurchaseUtils.areEqual), the pending id is dropped and the load
     * runs with selectedAlbum as it was, which is null on a fresh start.
     */
    private val albumReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val newAlbums = intent.getParcelableArrayListExtra<MediaFolder>("extra_albums")
                    ?: return
            albums.clear()
            albums.addAll(newAlbums)
            if (startAlbum != null) {
                for (album in albums) {
                    if (PurchaseUtils.areEqual(album.id, startAlbum)) {
                        startAlbum = null
                        setSelectedAlbum(album)
                        startMediaLoad()
                        return
                    }
                }
                startAlbum = null
                startMediaLoad()
            }
        }
    }

    /**
     * All three editor launches target EditorActivity and differ only by extra key: "extra_gif",
     * "extra_video" or "extra_images".
     */
    private fun openGifEditor(item: MediaFile) {
        val intent = Intent(applicationContext, EditorActivity::class.java)
        intent.putExtra("extra_gif", item)
        startActivity(intent)
    }

    private fun openVideoEditor(video: VideoSource) {
        val intent = Intent(applicationContext, EditorActivity::class.java)
        intent.putExtra("extra_video", video)
        startActivity(intent)
    }

    private fun openImageListEditor(images: ArrayList<MediaFile>) {
        val intent = Intent(applicationContext, EditorActivity::class.java)
        intent.putParcelableArrayListExtra("extra_images", images)
        startActivity(intent)
    }

    /**
     * stopMediaThread blocks until the old thread ends, so two loaders never write at the same
     * time.
     */
    private fun runOnMediaThread(runnable: Runnable) {
        stopMediaThread()
        mediaThread = Thread(runnable)
        mediaThread!!.start()
    }

    private fun openVideoTrimmer(uri: Uri) {
        val intent = Intent(applicationContext,
                VideoTrimActivity::class.java)
        intent.putExtra("extra_video_uri", uri)
        startActivity(intent)
    }

    /**
     * A path that no longer exists on disk gives an error toast instead of opening anything.
     */
    private fun openVideoItem(item: MediaFile) {
        val file = File(item.path)
        if (!file.exists()) {
            val message = getString(R.string.error_occurred)
            AppToast.makeText2(this, message, AppToast.LENGTH_SHORT).show()
            return
        }
        val uri = Uri.fromFile(file)
        if (uri != null) {
            // Open the editor directly only when the stored duration fits the actual video
            if (item.duration > 0L && item.duration <= AppUtils.getFrameDelay(this, uri)) {
                val video = VideoSource(uri)
                video.duration = item.duration.toInt()
                openVideoEditor(video)
            } else {
                openVideoTrimmer(uri)
            }
        }
    }

    /**
     * Holds the activity weakly so that queued messages do not keep a destroyed activity alive;
     * once it is collected, messages are ignored. The handler binds to the looper of the thread
     * that creates it, which is the main thread in onStart.
     */
    private class ActivityHandler(activity: PickActivity) : Handler() {
        private val activityRef: WeakReference<PickActivity>
        override fun handleMessage(message: Message) {
            val activity = activityRef.get() ?: return
            val binding = activity.binding
            val adapter = activity.adapter
            when (message.what) {
                HANDLER_SHOW_PERMISSION -> {
                    binding.progressBarContainer.visibility = View.GONE
                    binding.permissionStateLayout.visibility = View.VISIBLE
                }
                HANDLER_CONTENT_READY -> {
                    binding.permissionStateLayout.visibility = View.GONE
                    // In CAMERA or LIBRARY mode the ready signal only hides the permission layout
                    // and starts no load or preload.
                    if (activity.pickAction == Action.CAMERA || activity.pickAction == Action.LIBRARY) {
                        return
                    }
                    activity.startMediaLoad()
                    MediaStoreHelper.getInstance().preload(activity)
                }
                HANDLER_LOADING_MEDIA_START -> binding.progressBarContainer.visibility = View.VISIBLE
                HANDLER_LOADING_MEDIA_FINISHED -> {
                    adapter.refreshItems()
                    activity.isLoading = false
                    // During the one-second refresh window the spinner stays up; the timer task
                    // hides it afterwards.
                    if (activity.refreshTask == null) {
                        binding.progressBarContainer.visibility = View.GONE
                    }
                    if (activity.mediaItems.size > 0) {
                        binding.recyclerView.visibility = View.VISIBLE
                        binding.emptyStateLayout.visibility = View.GONE
                    } else {
                        // For example, in VIDEO_TO_GIF mode with an album named Camera, the title
                        // reads "Camera, " followed by the no_video string.
                        var emptyTitle = ""
                        var emptyDescription = ""
                        when (activity.pickAction) {
                            Action.VIDEO_TO_GIF -> {
                                emptyTitle = activity.getString(R.string.no_video)
                                emptyDescription = activity.getString(R.string.no_video_description, activity.albumTitle)
                            }
                            Action.EDIT_GIF -> {
                                emptyTitle = activity.getString(R.string.no_gif)
                                emptyDescription = activity.getString(R.string.no_gif_description, activity.albumTitle)
                            }
                            else -> {
                                emptyTitle = activity.getString(R.string.no_photo)
                                emptyDescription = activity.getString(R.string.no_photo_description, activity.albumTitle)
                            }
                        }
                        binding.recyclerView.visibility = View.GONE
                        binding.emptyTitleText.text = activity.albumTitle + ", " + emptyTitle
                        binding.emptyDescriptionText.text = emptyDescription
                        binding.emptyStateLayout.visibility = View.VISIBLE
                    }
                    activity.updateItemCount()
                    // The loader reports the selected count in arg1, and it replaces the local
                    // count only while a selection mode is open.
                    if (activity.actionMode != null) {
                        activity.selectedCount = message.arg1
                        activity.actionMode?.let { mode ->
                            mode.title = activity.getString(R.string.n_selected, activity.selectedCount)
                        }
                    }
                }
                // Clearing isLoading lets the next trigger, such as cancel, refresh or a media
                // change, try again.
                HANDLER_LOADING_MEDIA_FAILED -> {
                    activity.isLoading = false
                    binding.progressBarContainer.visibility = View.GONE
                    binding.errorText.visibility = View.VISIBLE
                }
            }
        }

        init {
            activityRef = WeakReference(activity)
        }
    }

    /**
     * Interrupts the loader and then joins it on the calling thread, which blocks the UI until the
     * loader exits.
     */
    private fun stopMediaThread() {
        if (mediaThread != null) {
            if (mediaThread!!.isAlive) {
                mediaThread!!.interrupt()
                try {
                    mediaThread!!.join()
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Returns selected items ordered by selection: positions 3, 1, 2 come out as 1, 2, 3.
     */
    private val selectedImages: ArrayList<MediaFile>
        private get() = ArrayList(mediaItems
                .asSequence()
                .filter { it.isSelected }
                .sortedBy { it.position }
                .toList())

    /**
     * Chosen by API level; hasStoragePermission and the rationale check look only at the first
     * entry, so from API 33 on READ_MEDIA_IMAGES alone decides.
     */
    private val requiredPermissions: Array<String>
        private get() = if (Build.VERSION.SDK_INT >= 33) {
            arrayOf(
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO)
        } else if (Build.VERSION.SDK_INT > 28) {
            arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }


    /**
     * A camera result goes straight to the trimmer; a library result goes there only if its MIME
     * type starts with "video/", and otherwise shows a toast.
     */
    @Override
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            val uri = data.data
            if (uri != null && resultCode == Activity.RESULT_OK) {
                when (requestCode) {
                    REQUEST_CODE_CAMERA -> openVideoTrimmer(uri)
                    REQUEST_CODE_LIBRARY -> if (isVideoUri(uri)) {
                        openVideoTrimmer(uri)
                    } else {
                        val message = getString(R.string.only_video)
                        AppToast.makeText2(this@PickActivity, message, AppToast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    fun onClickButtonAllowAccess(view: View) {
        requestStoragePermission()
    }

    fun onClickButtonRecordNewVideo(view: View) {
        startCamera()
    }

    fun onClickDimmedLayer(view: View) {
        setDimmedOverlayVisible(false)
    }

    /**
     * The load is started after the timer, so the spinner shown by the load is hidden after one
     * second only if loading has already finished; otherwise the FINISHED message hides it.
     */
    fun onClickRefreshButton(view: View) {
        val timer = Timer("ForceRefreshTimer", false)
        val task: TimerTask = object : TimerTask() {
            @Override
            override fun run() {
                // One run only: the timer's thread ends with it.
                timer.cancel()
                refreshTask = null
                if (!isLoading) {
                    runOnUiThread {
                        binding.progressBarContainer.visibility = View.GONE
                    }
                }
            }
        }
        // This is a one-shot run after 1000 ms on a non-daemon timer thread, which the run cancels.
        timer.schedule(task, 1000)
        refreshTask = task
        startMediaLoad()
    }

    /**
     * The menu is rebuilt on every open so that it reflects the latest album broadcast; expanded
     * stays true until the dismiss listener resets it.
     */
    fun onClickSelectAlbum(view: View) {
        populateAlbumMenu()
        albumMenu.show()
        binding.expanded = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        com.bumptech.glide.Glide.get(this).setMemoryCategory(com.bumptech.glide.MemoryCategory.HIGH)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_pick)
        setSupportActionBar(binding.toolbarPick.toolbar)
        initBillingClient()
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
            binding.toolbarPick.setPickListener(overlayClickListener)
        }
        initRemoteConfig()
        adapter = ShareItemAdapter(applicationContext, mediaItems, adapterListener)
        binding.recyclerView.setHasFixedSize(true)
        binding.recyclerView.setItemAnimator(null)
        binding.recyclerView.setAdapter(adapter)
        val metrics = getResources().displayMetrics
        // Columns of about 90 dp: a 1080 px wide screen at density 3.0 is 360 dp, which gives 4
        // columns.
        val columnCount = (metrics.widthPixels / metrics.density / 90).toInt()
        val layoutManager = WrapContentGridLayoutManager(this, columnCount)
        binding.recyclerView.setLayoutManager(layoutManager)
        val manager: LocalBroadcastManager = LocalBroadcastManager.getInstance(this)
        // Both receivers stay registered until onDestroy, so album and loader broadcasts are
        // handled even while the activity is stopped.
        manager.registerReceiver(albumReceiver, IntentFilter("broadcast_album"))
        manager.registerReceiver(imageReceiver, IntentFilter("broadcast_image"))
        binding.pickActionSelector.setOnItemClickListener(actionSelectListener)
        // The saved action is applied before startAlbum is read; setPickAction clears mediaItems,
        // and no load starts here.
        setPickAction(loadPickAction())
        startAlbum = PrefsHelper.getDefaultSharedPreferences(this).getString("pref_key_start_album", null)
    }

    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item_settings) {
            AppUtils.logEvent(firebaseAnalytics, "List_AppSetting")
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }

    @Override
    override fun onDestroy() {
        super.onDestroy()
        // Drops any queued loader messages so none are handled after destruction.
        if (handler != null) {
            handler!!.removeCallbacksAndMessages(null)
        }
        adapter.release()
        try {
            val manager: LocalBroadcastManager = LocalBroadcastManager.getInstance(this)
            manager.unregisterReceiver(albumReceiver)
            manager.unregisterReceiver(imageReceiver)
        } catch (e: IllegalStateException) {
        }
    }

    @Override
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_pick_action_bar, menu)
        return super.onCreateOptionsMenu(menu)
    }

    @Override
    override fun onPause() {
        // Closes the action selector, and its dimmed layer, when the activity leaves the
        // foreground.
        if (binding.toolbarPick.isPickUp()) {
            setDimmedOverlayVisible(false)
        }
        super.onPause()
    }

    /////////////////////////////////////////////////////
    // Activity events
    /////////////////////////////////////////////////////
    @Override
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked; an empty results array, as from a cancelled request,
        // counts as denied.
        if (requestCode == REQUEST_CODE_STORAGE && grantResults.size != 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {
            sendContentReadyMessage()
        } else {
            sendPermissionDeniedMessage()
        }
    }

    @Override
    override fun onStart() {
        super.onStart()
        // A new handler is created on each start, and the observer posts onChange through it, so
        // reloads run on the main thread. The observer watches only the images URI, without
        // descendants.
        handler = ActivityHandler(this)
        contentObserver = object : ContentObserver(handler) {
            @Override
            override fun onChange(selfChange: Boolean) {
                startMediaLoad()
            }
        }
        contentResolver.registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                false,
                contentObserver)
        val preferences = PrefsHelper.getDefaultSharedPreferences(this)
        // The first run shows the guide, whose confirm button sets this flag; later runs go
        // straight to the permission check.
        if (preferences.getBoolean("pref_key_start_guide", false)) {
            checkStoragePermission()
        } else {
            showGuideDialog()
        }
    }

    @Override
    override fun onStop() {
        // Paired with the registration in onStart; an IllegalStateException is ignored.
        try {
            contentResolver.unregisterContentObserver(contentObserver)
        } catch (e: IllegalStateException) {
        }
        super.onStop()
    }

    private val albumTitle: String
        /**
         * Falls back to the gallery string when no album is selected; used in the empty-state
         * texts.
         */
        private get() = if (selectedAlbum == null) getString(R.string.gallery) else selectedAlbum!!.name

    /**
     * Action.valueOf throws IllegalArgumentException if the stored string is not a constant name.
     */
    private fun loadPickAction(): Action {
        val preferences = PrefsHelper.getDefaultSharedPreferences(this)
        val savedAction = preferences.getString("pref_key_start_pick_action_type", defaultPickAction.name)
                ?: defaultPickAction.name
        return Action.valueOf(savedAction)
    }

    /**
     * CAMERA and LIBRARY only launch an external activity and leave pickAction and the saved
     * preference as they were. Any other action is saved, becomes current, empties mediaItems and
     * sets the toolbar title. The adapter is not refreshed here; that happens when the next load
     * finishes.
     */
    private fun setPickAction(action: Action) {
        if (pickAction == action) {
            return
        }
        when (action) {
            Action.CAMERA -> startCamera()
            Action.LIBRARY -> {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.setType("video/*")
                // With no app to handle the intent, nothing happens.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, REQUEST_CODE_LIBRARY)
                }
            }
            else -> {
                val preferences = PrefsHelper.getDefaultSharedPreferences(this)
                val editor = preferences.edit()
                editor.putString("pref_key_start_pick_action_type", action.name)
                editor.apply()
                pickAction = action
                mediaItems.clear()
                val barBinding = binding.toolbarPick
                when (pickAction) {
                    Action.PHOTO_TO_GIF -> barBinding.setTitle(getString(R.string.photo_to_gif))
                    Action.VIDEO_TO_GIF -> barBinding.setTitle(getString(R.string.video_to_gif))
                    Action.EDIT_GIF -> barBinding.setTitle(getString(R.string.edit_gif))
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * The guard keeps a second dialog from opening; because the dialog cannot be cancelled, the
     * user must confirm, and the permission check runs only after that.
     */
    private fun showGuideDialog() {
        if (guideDialog == null) {
            guideDialog = StartGuideDialog(this)
            guideDialog!!.setCancelable(false)
            guideDialog!!.setListener { // Request permission after user confirmation.
                val preferences = PrefsHelper.getDefaultSharedPreferences(this)
                val editor = preferences.edit()
                editor.putBoolean("pref_key_start_guide", true)
                editor.apply()
                checkStoragePermission()
            }
            guideDialog!!.show()
        }
    }

    /**
     * Forwards loader broadcasts into the handler, so the "extra_image_message" value must be one
     * of the HANDLER_ constants; missing extras become 0.
     */
    private val imageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val message = intent.getIntExtra("extra_image_message", 0)
            val argument = intent.getIntExtra("extra_image_argument", 0)
            sendMessage(message, argument)
        }
    }

    /**
     * Passing null toggles the selector; toggleExpanded returns the resulting state, and that
     * state drives the dimmed layer.
     */
    private fun setDimmedOverlayVisible(visible: Boolean? = null) {
        setActionPanelVisible(binding.pickActionSelector.toggleExpanded(visible))
    }

    /**
     * Taps are ignored while the selector is expanded. On deselect with A=1, B=2, C=3, removing B
     * makes C 2, the count goes from 3 to 2 and B gets 0. Every item whose number changed is
     * passed to adapter.onItemRemoved so that its cell redraws.
     */
    private fun toggleItemSelection(position: Int) {
        if (binding.pickActionSelector.isExpanded) {
            return
        }
        val item = mediaItems[position]
        item.isSelected = !item.isSelected
        if (item.isSelected) {
            selectedCount++
            item.position = selectedCount
            adapter.onItemRemoved(position)
        } else {
            // Shift down the selection order of items picked after this one
            for (i in mediaItems.indices) {
                val target = mediaItems[i]
                if (target.position > item.position) {
                    target.position = target.position - 1
                    adapter.onItemRemoved(i)
                }
            }
            selectedCount--
            item.position = 0
            adapter.onItemRemoved(position)
        }
    }

    /**
     * Each album gets id and order equal to its index, and the click listener reads
     * albums[item.order] to find it; the items from menu_album_select are added after them.
     */
    private fun populateAlbumMenu() {
        val menu = albumMenu.menu
        menu.clear()
        var i = 0
        for (folder in albums) {
            menu.add(0, i, i, folder.name)
            i++
        }
        albumMenu.menuInflater.inflate(R.menu.menu_album_select, menu)
        albumMenu.setOnMenuItemClickListener { item ->
            val folder = albums[item.order]
            setSelectedAlbum(folder)
            startMediaLoad()
            true
        }
        albumMenu.setOnDismissListener { binding.expanded = false }
    }

    /**
     * The plural matches the mode and falls back to photos; the count is passed both as the
     * quantity and as the format argument.
     */
    private fun updateItemCount() {
        val itemCount = mediaItems.size
        var textId = R.plurals.photos
        when (pickAction) {
            Action.PHOTO_TO_GIF -> textId = R.plurals.photos
            Action.VIDEO_TO_GIF -> textId = R.plurals.videos
            Action.EDIT_GIF -> textId = R.plurals.gifs
            else -> {
            }
        }
        binding.totalCountText.text = resources.getQuantityString(textId, itemCount, itemCount)
    }

    /**
     * Only the isSelected flags and the count are reset; the positions stay as they are and are
     * reassigned on the next selection.
     */
    private fun clearSelection() {
        for (item in mediaItems) {
            item.isSelected = false
        }
        selectedCount = 0
        adapter.refreshItems()
    }

    /**
     * On devices without any camera, or without an app for video capture, nothing happens.
     */
    private fun startCamera() {
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            return
        }
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (intent.resolveActivity(packageManager) != null) {
            startActivityForResult(intent, REQUEST_CODE_CAMERA)
        }
    }

    private fun hasStoragePermission(): Boolean {
        return ContextCompat.checkSelfPermission(this, requiredPermissions.first()) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * When a rationale is due, the permission layout with its allow button is shown instead of the
     * system dialog; otherwise the request is made at once.
     */
    private fun checkStoragePermission() {
        if (hasStoragePermission()) {
            sendContentReadyMessage()
        } else {
            val shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions.first())
            if (shouldShow) {
                sendMessage(HANDLER_SHOW_PERMISSION, 0)
            } else {
                requestStoragePermission()
            }
        }
    }

    /**
     * Once billing is ready, the controller is kept and current purchases are queried.
     */
    @Override
    override fun onBillingClientReady(billingClient: BillingClient) {
        val controller = GooglePlayController(this, billingClient)
        billingHelper = controller
        controller.queryPurchases()
    }

    /**
     * The request codes tell activity and permission results apart; the HANDLER_ values are
     * message codes that may also arrive through imageReceiver.
     */
    companion object {
        private const val REQUEST_CODE_CAMERA = 10002
        private const val REQUEST_CODE_LIBRARY = 10001
        private const val REQUEST_CODE_STORAGE = 1000
        private const val HANDLER_SHOW_PERMISSION = 1002
        private const val HANDLER_LOADING_MEDIA_START = 2001
        private const val HANDLER_LOADING_MEDIA_FINISHED = 2002
        private const val HANDLER_LOADING_MEDIA_FAILED = 2003
        private const val HANDLER_CONTENT_READY = 1001
    }
}

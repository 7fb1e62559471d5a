/*
 * Shows the edited clip on a share screen and exports it to a chosen app or to storage. A tap on a
 * share target goes through onItemClick, then the export-type dialog and, for non-image types, the
 * loop dialog. Each of these paths either reuses a file from fileCache or calls exporter.export,
 * whose listener callbacks onProgress, onFinished, onMessage and onCancel come back to this
 * activity. onFinished hands the file to sendToApp or the media store, depending on shareAction.
 * Billing results decide whether the watermark is disabled and banner ads load, and leaving goes
 * through exitOrContinue, which may first ask to discard or to rate.
 */
package me.imgbase.imgplay.android

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.format.Formatter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import androidx.core.content.FileProvider
import androidx.databinding.DataBindingUtil
import adapter.ShareTargetAdapter
import analytics.AppToast
import analytics.AppUtils
import analytics.ExportController
import analytics.ExportNotifier
import analytics.FilterFactory
import analytics.GooglePlayController
import app.databinding.PreviewLayoutBinding
import app.effect.BitmapHolder
import app.effect.Clip
import app.effect.ExportType
import app.effect.Purchase2
import app.effect.ShareTarget
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.MobileAds
import util.PurchaseUtils
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import me.imgbase.imgplay.android.views.Preview
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.RequestConfiguration
import jp.co.cyberagent.android.gpuimage.util.Rotation
import textsticker.ExportTypeDialog
import textsticker.ShareActionView
import textsticker.VideoLoopDialog
import prefs.PrefsHelper
import org.jetbrains.anko.alert
import java.io.File
import java.lang.ref.WeakReference
import java.util.ArrayList

class ShareActivity : BaseActivity(),
        AdapterView.OnItemClickListener,
        ExportController.ExportListener {

    /**
     * Created on first use. Its listener and overlay bitmap are set in onCreate before any export
     * can start.
     */
    private val exporter: ExportController by lazy { ExportController(this) }
    /**
     * Used for messages and progress while the activity is stopped. It is cancelled in onStart and
     * onDestroy.
     */
    private val exportNotifier: ExportNotifier by lazy { ExportNotifier(this) }

    private lateinit var binding: PreviewLayoutBinding
    /**
     * Assigned in onCreate from the intent. Anything that touches it, including the lazy preview,
     * must run after that assignment.
     */
    private lateinit var state: Clip

    /**
     * Set by onItemClick. It decides which branch both onFinished and sendToApp take for the
     * exported file.
     */
    private var shareAction: ShareTarget? = null
    /**
     * Holds the frames handed over through the application. showCurrentFrame indexes into this
     * list.
     */
    private var frames: ArrayList<BitmapHolder> = ArrayList()
    /**
     * Created only once, in the first onBillingClientReady. onActivityResult does nothing while it
     * is still null.
     */
    private var billingManager: GooglePlayController? = null

    /**
     * While true, renderPreview returns early. It is set by renderPreview and sendToApp, and
     * cleared when purchases are restored or a banner ad loads.
     */
    private var renderPending: Boolean = false
    /**
     * Maps ExportType.cacheKey(type, loopCount) to an exported file. Entries are never removed;
     * lookups also check file.exists(), so a deleted file is exported again.
     */
    private val fileCache = hashMapOf<String, File>()
    /**
     * While true, exitOrContinue shows the discard dialog instead of leaving. It becomes false
     * after a discard, after a successful export, or when the input is missing.
     */
    private var confirmDiscard = true

    /**
     * Non-null from the moment a type is picked until onFinished, onMessage or onCancel clears it.
     */
    private var exportType: ExportType? = null
    /**
     * Part of the cache key. It is 0 for image exports and holds the loop dialog's choice for the
     * other types.
     */
    private var loopCount = 0
    private var inBackground = false
    /**
     * Taken from the application in onCreate. It is given to the exporter as the overlay and also
     * shown over the preview.
     */
    private var watermarkBitmap: Bitmap? = null
    /**
     * Stays false until the MobileAds.initialize callback reads the remote config flag. Until
     * then, onClickRemoveWatermark goes straight to the pro upgrade.
     */
    private var rewardAdEnabled = false

    /**
     * The first access binds the Preview view to state and layoutPreview. Because state is
     * lateinit, touching this before onCreate assigns state would throw.
     */
    private val preview: Preview by lazy {
        val previewView = binding.preview
        previewView.setState(state, binding.layoutPreview)
        previewView
    }

    /**
     * Called only when restored purchases show no pro purchase. It registers the listed IDs as
     * test devices before loading the banner.
     */
    private fun setupAds() {
        val testDevices = arrayListOf(
                "B3EEABB8EE11C2BE770B684D95219ECB",
                "EDBECE7C45315B90ABC3353113133A39",
                "2939D4E98DA36FB7A3DD5184E5DDFE56")
        val config = RequestConfiguration.Builder().setTestDeviceIds(testDevices).build()
        MobileAds.setRequestConfiguration(config)
        binding.adView.loadAd(AdRequest.Builder().build())
    }

    /**
     * Loads a rewarded ad and shows it as soon as it loads. Only the reward callback, run after
     * the ad is completed, shows the banner and turns the watermark off in the exporter.
     */
    private fun loadRewardAd() {
        val unitId = resources.getString(R.string.watermark_reward_ad_unit_id)
        RewardedAd.load(this, unitId, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(rewarded: RewardedAd) = rewarded.show(this@ShareActivity) {
                binding.isShowBanner = true
                exporter.setWatermarkDisabled(true)
                AppUtils.logEvent(getFirebaseAnalytics(), "Share_WatermarkDialog_RewardAD_Complete")
            }
        })
    }

    private fun showMessage(text: String) {
        // While the activity is stopped, messages and progress go through exportNotifier instead of a
        // toast.
        if (inBackground) {
            exportNotifier.showMessage(text)
        } else {
            AppToast.makeText2(this, text, AppToast.LENGTH_LONG).show()
        }
    }

    /**
     * Only the first call after renderPending was cleared resizes the preview. Later calls are
     * ignored until something resets the flag.
     */
    private fun renderPreview() {
        if (renderPending) return
        preview.updateLayoutSize()
        renderPending = true
    }

    /**
     * Discard clears confirmDiscard, then calls exitOrContinue(true), so the rate dialog is
     * skipped and PickActivity opens directly.
     */
    private fun showDiscardDialog() {
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setMessage(R.string.share_discard_warning)
        builder.setPositiveButton(R.string.discard) { _, _ ->
            confirmDiscard = false
            exitOrContinue(true)
        }
        builder.setNegativeButton(R.string.cancel, null)
        builder.create().show()
    }

    /**
     * Reached from the rate question's "no" button. "Not now" calls exitOrContinue(false), which
     * runs maybeShowRateDialog again; with the counter now past 2, it navigates away.
     */
    private fun showFeedbackDialog() {
        alert(R.string.feedback_description, null)
        {
            positiveButton(R.string.feedback_yes) {
                it.dismiss()
                AppUtils.sendFeedbackEmail(this@ShareActivity)
            }
            negativeButton(R.string.not_now) {
                it.dismiss()
                exitOrContinue(false)
            }
        }.show()
    }

    /**
     * Returns without a dialog if no share target has been chosen. The listener logs an event
     * named from the target and the type, e.g. Share_Export_SAVE_GIF for a SAVE target with a GIF
     * type.
     */
    private fun showExportDialog() {
        val shareAction = shareAction ?: return
        val dialog = ExportTypeDialog(this)
        dialog.setShareAction(shareAction)
        dialog.setListener { exportType ->
            val analytics = getFirebaseAnalytics()
            val eventName = String.format("Share_Export_%1\$s_%2\$s",
                    this.shareAction?.name, exportType.name)
            AppUtils.logEvent(analytics, eventName)

            this.exportType = exportType
            // Image exports never go through the loop dialog, so loopCount is pinned to 0. That
            // keeps the lookup key here equal to the key onFinished stores.
            loopCount = 0

            // Image types are served from the cache or exported directly. Every other category
            // first asks for a loop count in showLoopDialog.
            if (exportType.category == ExportType.imageCategory()) {
                val key = ExportType.cacheKey(exportType, loopCount)
                val file = fileCache[key]
                if (file != null && file.exists()) {
                    onFinished(file)
                } else {
                    showProgress()
                    exporter.export(exportType, frames, state)
                }
            } else {
                showLoopDialog(exportType)
            }
        }
        dialog.show()
    }

    /**
     * Runs when the banner fails to load. Only when isShowPreview is false does it swap the ad
     * view for the rate-us banner.
     */
    private fun refreshAdVisibility() {
        if (!binding.isShowPreview) {
            binding.adView.visibility = View.GONE
            binding.rateUsBanner.visibility = View.VISIBLE
        }
    }

    /**
     * "Not now" goes through exitOrContinue(false) just as the feedback dialog's does, so the user
     * still leaves after declining.
     */
    private fun showStoreReviewDialog() {
        alert(R.string.store_review_description, null)
        {
            positiveButton(R.string.store_review_yes) { it ->
                it.dismiss()
                AppUtils.rateApp(this@ShareActivity)
            }
            negativeButton(R.string.not_now) { it ->
                it.dismiss()
                exitOrContinue(false)
            }
        }.show()
    }

    /**
     * Confirm opens the store listing for the target's package. Cancel just closes the dialog, and
     * no export is started.
     */
    private fun showInstallDialog(shareAction: ShareTarget) {
        val packageName = shareAction.packageName
        val builder = androidx.appcompat.app.AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.install_app_title, shareAction.getLabel(this)))
        builder.setMessage(getString(R.string.install_app_description, shareAction.getLabel(this)))
        builder.setPositiveButton(R.string.confirm) { _, _ ->
            AppUtils.openStoreListing(this, packageName)
        }
        builder.setNegativeButton(R.string.cancel) { di, _ ->
            di.dismiss()
        }
        builder.create().show()
    }

    /**
     * Increments the stored counter on every call and shows the rate question only when the new
     * value is exactly 2. For example, a stored 1 becomes 2 and the dialog shows; a stored 2
     * becomes 3 and it never shows again. Returns whether the dialog was shown, so exitOrContinue
     * can hold off navigating.
     */
    private fun maybeShowRateDialog(): Boolean {
        val sp = PrefsHelper.getDefaultSharedPreferences(this)
        val editor = sp.edit()
        var shown = false
        val reviewTriggerCount = sp.getInt("pref_key_review_trigger_count", 0) + 1
        if (reviewTriggerCount == 2) {
            alert(R.string.rate_question_description, null)
            {
                positiveButton(R.string.rate_question_yes) {
                    it.dismiss()
                    showStoreReviewDialog()
                }
                negativeButton(R.string.rate_question_no) {
                    it.dismiss()
                    showFeedbackDialog()
                }
            }
                    .show()
            shown = true
        }
        editor.putInt("pref_key_review_trigger_count", reviewTriggerCount)
        editor.apply()
        return shown
    }

    /**
     * Builds an ACTION_SEND intent carrying the URI, with a MIME type taken from the URI string.
     * Branches that return start their own intent; the rest fall through to the shared
     * startActivity at the end.
     */
    private fun sendToApp(uri: Uri) {
        val intent = Intent()
        val packageName = shareAction?.packageName ?: ""
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, uri)
        intent.type = AppUtils.getMimeType(uri.toString())
        // Set before any branch, so it applies whichever way the intent is sent.
        renderPending = true
        when (shareAction) {
            ShareTarget.MORE -> {
                val title = resources.getString(R.string.open_in)
                val chooser = Intent.createChooser(intent, title)
                startActivity(chooser)
                return
            }
            // These targets add nothing and use the plain intent without a package.
            ShareTarget.MESSAGE,
            ShareTarget.SAVE -> {
            }
            ShareTarget.FACEBOOK -> {
                // If the Facebook app is installed and contains
                // that particular class, use that intent.
                intent.setPackage(packageName)
                intent.setClassName(packageName,
                        "com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias")
                if (AppUtils.isIntentResolvable(this, intent)) {
                    startActivity(intent)
                    return
                }
                // Else let the package pick its own handler
                intent.component = null
            }
            ShareTarget.WECHAT -> {
                intent.setPackage(packageName)
                intent.setClassName(packageName,
                        "com.tencent.mm.ui.tools.ShareImgUI")
                if (AppUtils.isIntentResolvable(this, intent)) {
                    startActivity(intent)
                    return
                }
                intent.component = null
            }
            ShareTarget.MAIL -> {
                // Finds apps that handle a mailto ACTION_SENDTO, takes the first match, and sends
                // the stream to that component as ACTION_SEND. This branch returns whether or not
                // a client was found.
                val mailtoUri = Uri.fromParts("mailto", "", null)
                val smsIntent = Intent(Intent.ACTION_SENDTO, mailtoUri)
                smsIntent.putExtra(Intent.EXTRA_SUBJECT, "")
                smsIntent.putExtra(Intent.EXTRA_STREAM, uri)

                val resInfo = packageManager.queryIntentActivities(smsIntent, 0)
                // With no mail handler, the user gets an error toast and a Crashlytics log line
                // instead of an exception.
                if (resInfo.size > 0) {
                    val packageName1 = resInfo[0].activityInfo.packageName
                    val className = resInfo[0].activityInfo.name
                    smsIntent.action = Intent.ACTION_SEND

                    smsIntent.component = ComponentName(packageName1, className)
                    startActivity(smsIntent)
                } else {
                    AppToast.makeText2(this, getString(R.string.error_occurred),
                            AppToast.LENGTH_SHORT).show()
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().log("has no email client.")
                }
                return
            }
            ShareTarget.TWITTER,
            ShareTarget.INSTAGRAM,
            ShareTarget.MESSENGER,
            ShareTarget.QQ,
            ShareTarget.WEIBO,
            ShareTarget.TUMBLR,
            ShareTarget.KAKAOTALK,
            ShareTarget.WHATSAPP -> {
                // Limits the intent to the target's package, so only that app can receive it.
                intent.setPackage(packageName)
            }
            ShareTarget.LINE -> {
                intent.setPackage(packageName)
                if (PurchaseUtils.contains(uri.toString(), "video/")) {
                    intent.setType("video/*")
                }
            }
            else -> {
            }
        }
        // A package-restricted intent with no matching activity throws. This is caught, recorded
        // in Crashlytics and reported with a toast.
        try {
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(ex)
            AppToast.makeText2(this, getString(R.string.error_occurred),
                    AppToast.LENGTH_SHORT).show()
        }
    }

    /**
     * The dialog is populated from the clip length, frameCount times frameDuration; for example,
     * 30 frames at 100 each give 3000. A chosen loop count that already has a cached, existing
     * file reuses it; otherwise a new export starts with that count.
     */
    private fun showLoopDialog(exportType: ExportType) {
        val length = state.frameCount * state.frameDuration
        val dialog = VideoLoopDialog(this)
        dialog.populateItems(length)
        dialog.setListener { loopCount ->
            this.loopCount = loopCount
            val type = this.exportType
            if (type != null) {
                val key = ExportType.cacheKey(type, this.loopCount)
                val file = fileCache[key]
                if (file != null && file.exists()) {
                    onFinished(file)
                    return@setListener
                }
            }
            showProgress()
            exporter.export(exportType, frames, state, loopCount)
        }
        dialog.show()
    }

    /**
     * The request code 10004 is the one onActivityResult checks before deleting cached files and
     * re-querying purchases.
     */
    private fun openProUpgrade() {
        val intent = Intent(this, ProActivity::class.java)
        startActivityForResult(intent, 10004)
    }

    /**
     * Skips recycled bitmaps. When the clip has a crop, the preview shows a cropped copy instead
     * of the raw frame.
     */
    private fun showCurrentFrame() {
        val holder = frames[getCurrentFrameIndex()]
        if (holder.bitmap.isRecycled) {
            return
        }
        if (!state.hasCrop()) {
            preview.setImage(holder.bitmap)
            return
        }

        val scaledBitmap = AppUtils.cropBitmap(holder.bitmap,
                state.crop)
        preview.setImage(scaledBitmap)
    }

    /**
     * Only files that still exist are deleted; the map entries are left in place.
     */
    private fun deleteCachedFiles() {
        fileCache.keys
                .map { fileCache[it]!! }
                .filter { it.exists() }
                .forEach { it.delete() }
    }

    /**
     * With confirmDiscard set, this only asks for confirmation. Otherwise, flag true leaves
     * straight away, and flag false leaves only if the rate dialog was not shown this time.
     * CLEAR_TOP brings back an existing PickActivity instead of stacking a new one.
     */
    internal fun exitOrContinue(flag: Boolean) {
        if (confirmDiscard) {
            showDiscardDialog()
        } else if (flag || !maybeShowRateDialog()) {
            val intent = Intent(this, PickActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
        }
    }

    /**
     * Progress is forwarded only while the activity is stopped, to the background notice.
     */
    override fun onProgress(p: Int) {
        if (inBackground) {
            exportNotifier.updateProgress(p)
        }
    }

    /**
     * Later calls skip creating the controller but still query purchases again.
     */
    override fun onBillingClientReady(billingClient: com.android.billingclient.api.BillingClient) {
        if (billingManager != null) {
            return
        }
        billingManager = GooglePlayController(this, billingClient).also {
            it.setPriceCallback(object : GooglePlayController.PurchaseListener {
                override fun onPriceLoaded(price: String, productDetails: com.android.billingclient.api.ProductDetails?) {
                }

                // A non-empty purchase token counts as pro. Pro turns off the watermark and sets
                // isShowPreview; otherwise banner ads are set up.
                override fun onPurchaseRestored(purchaseItem: Purchase2) {
                    val proPurchased = PurchaseUtils.isNotEmpty(purchaseItem.purchaseToken)
                    renderPending = false
                    binding.isShowPreview = proPurchased
                    exporter.setWatermarkDisabled(proPurchased)
                    if (!proPurchased) {
                        setupAds()
                    }
                }
            })
        }
        billingManager?.queryPurchases()
    }

    /**
     * Any purchase change re-runs the query, so the callback above re-applies the pro state.
     */
    override fun onPurchaseUpdated(purchase: Purchase) {
        billingManager?.queryPurchases()
    }

    /**
     * Ignores frame changes when the list is empty or the current index is past its end, e.g.
     * index 5 with 5 frames.
     */
    override fun onFrameChanged() {
        if (frames.isEmpty() || getCurrentFrameIndex() > frames.size - 1) {
            return
        }
        showCurrentFrame()
    }

    /**
     * Shares the file through FileProvider under the app's authority. Clearing confirmDiscard
     * means leaving after any finished export no longer asks for confirmation.
     */
    override fun onFinished(file: File) {
        val context = this
        val uri = FileProvider.getUriForFile(context, "me.imgbase.imgplay.android.fileprovider", file)
        confirmDiscard = false

        exportType?.let {
            // The cache key combines the export type with the chosen loop count. The export dialog
            // and the loop dialog look up this same key and skip re-exporting while the file
            // still exists.
            fileCache[ExportType.cacheKey(it, loopCount)] = file
        }

        when (shareAction) {
            ShareTarget.MORE,
            ShareTarget.MAIL,
            ShareTarget.MESSAGE,
            ShareTarget.FACEBOOK,
            ShareTarget.TUMBLR,
            ShareTarget.TWITTER,
            ShareTarget.QQ,
            ShareTarget.MESSENGER,
            ShareTarget.INSTAGRAM,
            ShareTarget.KAKAOTALK,
            ShareTarget.WHATSAPP,
            ShareTarget.WEIBO,
            ShareTarget.WECHAT -> sendToApp(uri)
            // Saving stores the file in the media store and reports its size, for example "2.4
            // MB", only if that insert returned a URI.
            ShareTarget.SAVE -> {
                val savedUri = exporter.saveToMediaStore(file)
                if (savedUri != null && file.exists()) {
                    val size = Formatter.formatShortFileSize(this, file.length())
                    showMessage(getString(R.string.saved_with_file_size, size))
                }
            }
            // A video for this target is first saved to the media store and that URI is shared.
            // Other types use the FileProvider URI.
            ShareTarget.LINE -> {
                val type = exportType
                if (type != null && type.category == ExportType.videoCategory()) {
                    val savedUri = exporter.saveToMediaStore(file)
                    if (savedUri != null) {
                        sendToApp(savedUri)
                    }
                } else {
                    sendToApp(uri)
                }
            }
            else -> {
            }
        }
        // Resetting these after each export means onResume no longer reopens progress, and the
        // next choice starts from loop count 0.
        exportType = null
        loopCount = 0
        hideProgress()
    }

    /**
     * Called when an export ends with a message instead of a file. It shows the message and clears
     * the pending type without caching anything.
     */
    override fun onMessage(message: String) {
        showMessage(message)
        exportType = null
        hideProgress()
    }

    override fun onCancel() {
        exportType = null
        hideProgress()
    }

    /**
     * Acts only once billing is set up. After returning from the pro screen, cached exports are
     * deleted so they are made again, and purchases are re-queried to update the watermark and
     * ads.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (billingManager != null) {
            hideProgress()
            if (requestCode == 10004) {
                deleteCachedFiles()
                billingManager?.queryPurchases()
            }
        }
    }

    /**
     * When reward ads are enabled, offers a choice between upgrading and watching a rewarded ad.
     * The tapped item is matched by comparing its label text.
     */
    fun onClickRemoveWatermark(view: View) {
        AppUtils.logEvent(getFirebaseAnalytics(), "Share_RemoveWatermark")
        if (rewardAdEnabled) {
            val items = arrayOf<CharSequence>(getString(R.string.pro_upgrade),
                    getString(R.string.ad_reward_watermark))
            val builder = androidx.appcompat.app.AlertDialog.Builder(this)
            builder.setCustomTitle(layoutInflater.inflate(R.layout.layout_reward_ad_dialog_title, null))
            builder.setNegativeButton(R.string.cancel, null)
            builder.setItems(items) { _, position1 ->
                if (items[position1] == getString(R.string.ad_reward_watermark)) {
                    AppUtils.logEvent(getFirebaseAnalytics(), "Share_WatermarkDialog_RewardAD")
                    loadRewardAd()
                } else {
                    AppUtils.logEvent(getFirebaseAnalytics(), "Share_WatermarkDialog_ProUpgrade")
                    openProUpgrade()
                }
            }
            builder.create().show()
        } else {
            openProUpgrade()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this,
                R.layout.activity_share) as PreviewLayoutBinding
        setSupportActionBar(binding.toolbarBinding.toolbar)
        initToolbar()
        // Billing starts here; the state it reports comes back later through onBillingClientReady.
        initBillingClient()

        MobileAds.initialize(this) {
            val rc = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance()
            rewardAdEnabled = rc.getBoolean("android_ad_reward_enabled")
        }

        val intent = intent
        val extra_state: Clip?
        val extra_frames: ArrayList<BitmapHolder>?
        val frameHolderId = intent.getStringExtra("extra_frames_holder_id")
        // Frames, state and the watermark bitmap are fetched only when a holder ID is present.
        // Without one, both inputs stay null.
        if (PurchaseUtils.isNotEmpty(frameHolderId)) {
            val app = application as ApplicationLoader
            extra_frames = if (frameHolderId != null) app.takeFrameList(frameHolderId) as ArrayList<BitmapHolder>? else null
            extra_state = intent.getParcelableExtra("extra_state")
            watermarkBitmap = if (frameHolderId != null) app.takeBitmap(frameHolderId) else null
        } else {
            extra_frames = null
            extra_state = null
        }

        // Missing input clears confirmDiscard, so exitOrContinue(true) opens PickActivity at once;
        // this activity then finishes without building its UI.
        if (extra_frames == null || extra_state == null) {
            confirmDiscard = false
            exitOrContinue(true)
            finish()
            return
        }
        frames = extra_frames
        state = extra_state

        exporter.setListener(this)
        exporter.setOverlayBitmap(watermarkBitmap)

        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(R.drawable.ic_yellow_leftarrow)
            actionBar.setDisplayShowTitleEnabled(false)
            binding.toolbarBinding.setTitle(getString(R.string.share_or_save))
        }

        // Only real bounds changes request a preview render, not repeated layouts at the same
        // size.
        binding.layoutPreview.addOnLayoutChangeListener { v, left, top, right, bottom,
                                                          oldLeft, oldTop, oldRight, oldBottom ->
            if (left != oldLeft || right != oldRight ||
                    top != oldTop || bottom != oldBottom) {
                renderPreview()
            }
        }

        // Keeps the exporter told of the preview image's current pixel size, e.g. 1080 by 1080 for
        // a square view that wide.
        preview.imageView.addOnLayoutChangeListener { v, left, top, right, bottom,
                                                      oldLeft, oldTop, oldRight, oldBottom ->
            exporter.setPreviewLayoutParams(ViewGroup.LayoutParams(right - left, bottom - top))
        }

        val adapter = ShareTargetAdapter(this)
        binding.gridView.adapter = adapter
        binding.gridView.onItemClickListener = this

        // Applies the clip's filter, intensity and rotation to the preview. The exporter receives
        // the same state separately through export.
        preview.setFilter(FilterFactory.INSTANCE.createFilter(this, state.filter))
        preview.setOriginalAlpha(state.filterIntensity)
        preview.setRotation(Rotation.fromInt(state.rotation))

        if (watermarkBitmap != null) {
            binding.imageViewText.setImageBitmap(watermarkBitmap)
            binding.imageViewText.visibility = View.VISIBLE
        } else {
            binding.imageViewText.visibility = View.GONE
        }

        binding.adView.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(error: LoadAdError) {
                refreshAdVisibility()
            }

            // A loaded banner clears renderPending and hides the rate-us banner that
            // refreshAdVisibility may have shown.
            override fun onAdLoaded() {
                renderPending = false
                binding.rateUsBanner.visibility = View.GONE
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_share_action_bar, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Drops pending render messages so none reach this activity after it is gone, then clears the
     * background notice and the exported files.
     */
    override fun onDestroy() {
        super.onDestroy()
        getRenderHandler()?.removeCallbacksAndMessages(null)
        exportNotifier.cancel()
        deleteCachedFiles()
    }

    /**
     * A target with a package that is not installed gets the install prompt and no export dialog.
     * shareAction stays set to it either way.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View, index: Int, id: Long) {
        val view = view as ShareActionView
        shareAction = view.shareAction
        val packageName = shareAction?.packageName ?: ""
        if (PurchaseUtils.isNotEmpty(packageName) &&
                !AppUtils.isPackageInstalled(this, packageName)) {
            shareAction?.apply { showInstallDialog(this) }
            return
        }
        showExportDialog()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                AppUtils.logEvent(getFirebaseAnalytics(), "Share_Back")
                onBackPressed()
                return true
            }
            R.id.menu_item_close -> {
                AppUtils.logEvent(getFirebaseAnalytics(), "Share_Close")
                // Closing uses flag false, so it may show the rate dialog instead of leaving right
                // away.
                exitOrContinue(false)
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Playback restarts only when there are frames to play.
     */
    override fun onResume() {
        super.onResume()
        if (!frames.isEmpty()) {
            startPlayback(state)
            // exportType stays set from the moment a type is chosen until onFinished, onMessage or
            // onCancel clears it, so a set type here reopens the progress UI.
            if (exportType != null) {
                showProgress()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        inBackground = false
        // A new handler is installed on each start. It holds the activity only weakly.
        setRenderHandler(ShareHandler(this))
        // Back in the foreground, any background notice from exportNotifier is cancelled.
        exportNotifier.cancel()
    }

    override fun onStop() {
        super.onStop()
        // If an export is still running when the activity stops, exportNotifier shows that exporting is
        // in progress.
        inBackground = true
        if (exporter.isExporting) {
            exportNotifier.showExporting()
        }
    }

    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a destroyed
     * activity alive. It does nothing once the activity is collected.
     */
    private class ShareHandler(activity: ShareActivity) : Handler() {

        private val activityRef: WeakReference<ShareActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            val activity = activityRef.get() ?: return
            // Message code 2021 is the only one handled; any other code is ignored.
            when (msg.what) {
                2021 -> activity.onFrameUpdated(activity.state)
            }
        }

    }
}

/*
 * Shows one frame from the host activity in a crop view and lets the user choose an aspect ratio,
 * rotate in 90-degree steps or reset, then sends the crop rectangle and rotation back to the
 * activity. onCreateView reads the frame position, records the bitmap bounds in imageRect and
 * restores rotation and crop from the activity's state. The ratio, rotate and reset buttons change
 * the crop view and the binding's enabled flag. After each rotation, the orientation of every
 * ratio in the list is recomputed, so ORIGINAL swaps width and height. The action bar button
 * applies the crop and pops the back stack, and destroying the view runs the optional callback.
 */
package app.crop

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import app.databinding.CropFragmentBinding
import app.effect.CropRatio
import app.effect.Orientation
import me.imgbase.imgplay.android.R

class CropFragment : Fragment() {

    /**
     * The cast happens on first use, so a host that is not an EditableActivity throws a
     * ClassCastException at that point.
     */
    private val editableActivity by lazy { activity as EditableActivity }
    private val bitmaps by lazy { editableActivity.frames }
    private val state by lazy { editableActivity.state }

    private val ratios: List<CropRatio> = listOf(CropRatio.NONE,
        CropRatio.ORIGINAL, CropRatio.SQUARE,
        CropRatio.R3_2,
        CropRatio.R5_3,
        CropRatio.R4_3,
        CropRatio.R5_4,
        CropRatio.R7_5,
        CropRatio.R16_9)
    /**
     * Starts at NONE, so picking NONE before any other ratio makes setRatio return without
     * touching the crop view.
     */
    private var ratio: CropRatio = CropRatio.NONE
    private lateinit var binding: CropFragmentBinding

    private var currentPosition = 0

    /**
     * Holds the bitmap bounds only after onCreateView finds frames; otherwise it stays all zeros,
     * and ORIGINAL then passes zero sizes.
     */
    private val imageRect = Rect()
    private var callback: (() -> Unit)? = null

    /**
     * Clears the aspect ratio, resizes the crop rect to the whole image and turns the enabled flag
     * off.
     */
    private fun resetRatio() {
        setRatio(CropRatio.NONE)
        binding.cropImageView.resetCropRect(imageRect)
        binding.enabled = false
        updateRatioOrientations()
    }

    private fun showRatioDialog() {
        context?.let {
            val builder = AlertDialog.Builder(it)
            val titles = ratios.map { ratio -> ratio.toString() }
            builder.setItems(titles.toTypedArray()) { _, which ->
                setRatio(ratios[which])
                binding.enabled = true
            }
            builder.create().show()
        }
    }

    /**
     * The rotation runs first so that updateRatioOrientations reads the new degrees; the current
     * ratio is then applied again because ORIGINAL depends on orientation.
     */
    private fun rotateCrop() {
        binding.cropImageView.rotateImage(90)
        binding.enabled = true
        updateRatioOrientations()
        when (ratio) {
            CropRatio.NONE -> {
            }
            CropRatio.ORIGINAL -> {
                // For a 1920x1080 image at 0 degrees the ratio is 1920:1080; after rotating to 90
                // degrees the orientation is VERTICAL, giving 1080:1920.
                if (ratio.orientation == Orientation.HORIZONTAL) {
                    binding.cropImageView.setAspectRatio(imageRect.width(), imageRect.height())
                } else {
                    binding.cropImageView.setAspectRatio(imageRect.height(), imageRect.width())
                }
            }
            else -> {
                binding.cropImageView.setAspectRatio(ratio.aspectRatioX, ratio.aspectRatioY)
            }
        }
    }

    private fun applyCrop() {
        var cropRect = binding.cropImageView.cropRect
        // A crop covering the whole image is sent as an all-zero rect.
        if (cropRect == imageRect) {
            cropRect.set(0, 0, 0, 0)
        }
        editableActivity.cropImage(cropRect!!, binding.cropImageView.rotatedDegrees)
        activity?.supportFragmentManager?.popBackStack()
    }

    private fun setRatio(ratio: CropRatio) {
        // Choosing the current ratio again does nothing, so rotateCrop applies the aspect ratio
        // itself instead of calling this method.
        if (this.ratio == ratio) return
        when (ratio) {
            CropRatio.NONE -> {
                binding.cropImageView.clearAspectRatio()
            }
            CropRatio.ORIGINAL -> {
                if (ratio.orientation == Orientation.HORIZONTAL) {
                    binding.cropImageView.setAspectRatio(imageRect.width(), imageRect.height())
                } else {
                    binding.cropImageView.setAspectRatio(imageRect.height(), imageRect.width())
                }
            }
            else -> {
                binding.cropImageView.setAspectRatio(ratio.aspectRatioX, ratio.aspectRatioY)
            }
        }
        this.ratio = ratio
    }

    // Because image can be rotated, so reverse ratio orientation.
    private fun updateRatioOrientations() {
        val degrees = binding.cropImageView.rotatedDegrees
        // For a 1080x1920 image, 0 or 180 degrees gives VERTICAL and 90 or 270 gives HORIZONTAL; a
        // square image is always HORIZONTAL.
        val orientation = if (imageRect.width() > imageRect.height() &&
            (degrees == 90 || degrees == 270)) {
            Orientation.VERTICAL
        } else if (imageRect.height() > imageRect.width() &&
            (degrees == 0 || degrees == 180)) {
            Orientation.VERTICAL
        } else {
            Orientation.HORIZONTAL
        }
        ratios.forEach { ratio -> ratio.orientation = orientation }
    }

    private fun showTitle() {
        editableActivity.setTitleText(getString(R.string.crop))
        editableActivity.setSubtitleText("")
    }

    override fun onStart() {
        super.onStart()
        showTitle()
    }

    fun setCallback(listener: () -> Unit) {
        callback = listener
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
        inflater.inflate(R.menu.menu_crop_action_bar, menu)
        // bind onClick
        val view = menu.findItem(R.id.menu_item_crop).actionView as FrameLayout
        val button = view.findViewById<Button>(R.id.button_menu_action)!!
        button.text = getString(R.string.crop)
        button.setOnClickListener { applyCrop() }
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        arguments?.let {
            // Without arguments the first frame is used; the position indexes frames directly.
            currentPosition = it.getInt("KEY_ARGUMENTS_CURRENT_POSITION", 0)
        }

        binding = CropFragmentBinding.inflate(inflater, container, false)
        binding.rotateButton.setOnClickListener {
            rotateCrop()
        }
        binding.resetButton.setOnClickListener {
            resetRatio()
        }
        binding.ratioButton.setOnClickListener {
            showRatioDialog()
        }

        setHasOptionsMenu(true)

        // With no frames, imageRect and the crop view stay unset, but the buttons are still wired.
        if (bitmaps.isNotEmpty()) {
            val bitmap = bitmaps[currentPosition].bitmap
            imageRect.set(0, 0, bitmap.width, bitmap.height)
            binding.cropImageView.run {
                setImageBitmap(bitmap)
                // The saved rotation is set before the saved crop rect.
                setInitDegree(state.rotation)
                if (state.hasCrop()) {
                    setCropRect(state.crop)
                }
                setOnSetCropOverlayReleasedListener {
                    binding.enabled = true
                }
            }
        }
        // Enables the controls from the start when a crop or rotation is already stored.
        if (state.hasCrop() || state.rotation > 0) {
            binding.enabled = true
        }
        // Runs after imageRect and the initial degree are set, because the orientation depends on
        // both.
        updateRatioOrientations()
        return binding.root
    }

    override fun onDestroyView() {
        // The callback runs each time the view is destroyed, whether or not a crop was applied.
        callback?.invoke()
        super.onDestroyView()
    }

    companion object
}

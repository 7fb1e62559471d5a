/*
 * Lets the user crop and rotate the image at the position given in the fragment arguments,
 * measured against the bitmap's full size kept in cropBounds. onCreateView loads that bitmap,
 * restores rotation and crop from the host's CropState and wires the rotate, reset and ratio
 * buttons. The action-bar button runs confirmCrop, which hands the crop rect and rotation to the
 * host activity and pops the back stack. The chosen AspectRatio is kept so a rotation can re-apply
 * it, and updateOrientation keeps each ratio's orientation matched to the image as shown. The
 * binding's dirty flag tracks whether the current state differs from an unedited image.
 */
package me.imgbase.imgplay.android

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
import me.imgbase.imgplay.android.databinding.FragmentCropBinding
import me.imgbase.imgplay.android.model.AspectRatio
import me.imgbase.imgplay.android.model.CropState
import me.imgbase.imgplay.android.model.Orientation

class CropFragment : Fragment() {
    private var currentPosition: Int = 0
    private var listener: (() -> Unit)? = null

    private lateinit var binding: FragmentCropBinding

    /**
     * The cast throws if the host is not an EditableActivity; lazy delays that until first use in
     * onCreateView.
     */
    private val editableActivity by lazy { this@CropFragment.activity as EditableActivity }
    private val images by lazy { editableActivity.images }
    private val state by lazy { editableActivity.state }
    /**
     * Full bitmap size, set in onCreateView; it stays 0x0 when images is empty.
     */
    private val cropBounds = Rect()

    /**
     * List order is the dialog item order, so the which index in showRatioDialog indexes straight
     * into this list.
     */
    private val aspectRatios: List<AspectRatio> = ArrayList<AspectRatio>().apply {
        add(AspectRatio.NONE)
        add(AspectRatio.ORIGINAL)

        add(AspectRatio.SQUARE)

        add(AspectRatio.R3_2)
        add(AspectRatio.R5_3)

        add(AspectRatio.R4_3)
        add(AspectRatio.R5_4)

        add(AspectRatio.R7_5)

        add(AspectRatio.R16_9)
    }

    /**
     * Last applied ratio; setRatio skips a repeat of it and rotateCrop re-applies it after each
     * turn.
     */
    private var aspectRatio: AspectRatio = AspectRatio.NONE

    private val cropState: CropState
        get() = state

    private fun showRatioDialog() {
        val context = context ?: return

        val builder = AlertDialog.Builder(context)
                .setItems(aspectRatios.map { it.toString() }.toTypedArray()) { dialog, which ->
                    setRatio(aspectRatios[which])

                    binding.dirty = true
                }

        builder.create().show()
    }

    private fun resetCrop() {
        setRatio(AspectRatio.NONE)
        binding.cropImageView.u(cropBounds)

        binding.dirty = false

        updateOrientation()
    }

    private fun rotateCrop() {
        binding.cropImageView.n(90)

        binding.dirty = true

        // Runs before the when so the ORIGINAL branch reads the orientation for the new angle.
        updateOrientation()

        when (aspectRatio) {
            AspectRatio.NONE -> {
                // no fixed ratio to re-apply
            }
            AspectRatio.ORIGINAL -> {
                // With a 4000x3000 bitmap this passes 4000, 3000 when horizontal and 3000, 4000
                // when vertical.
                if (aspectRatio.orientation == Orientation.HORIZONTAL) {
                    binding.cropImageView.o(cropBounds.width(), cropBounds.height())
                } else {
                    binding.cropImageView.o(cropBounds.height(), cropBounds.width())
                }
            }
            else -> {
                binding.cropImageView.o(aspectRatio.widthRatio, aspectRatio.heightRatio)
            }
        }
    }

    private fun confirmCrop() {
        val cropRect = binding.cropImageView.cropRect

        // Rect equality compares all four edges, so only an untouched full-image rect counts as no
        // crop.
        if (cropRect == cropBounds) {
            // crop rect is full bounds of image, turn off crop effect
            cropRect.set(0, 0, 0, 0)
        }

        // Rotation is passed on its own, so a rotate-only edit still applies with a zeroed rect.
        editableActivity.applyCrop(cropRect, binding.cropImageView.rotatedDegrees)

        activity?.supportFragmentManager?.popBackStack()
    }

    private fun setRatio(ratio: AspectRatio) {
        if (aspectRatio == ratio) {
            // no need to set the same ratio
            return
        }

        when (ratio) {
            AspectRatio.ORIGINAL -> {
                if (ratio.orientation == Orientation.HORIZONTAL) {
                    binding.cropImageView.o(cropBounds.width(), cropBounds.height())
                } else {
                    binding.cropImageView.o(cropBounds.height(), cropBounds.width())
                }
            }
            AspectRatio.NONE -> {
                binding.cropImageView.e()
            }
            else -> {
                binding.cropImageView.o(ratio.widthRatio, ratio.heightRatio)
            }
        }

        aspectRatio = ratio
    }

    private fun updateOrientation() {
        val rotated = binding.cropImageView.rotatedDegrees
        // Example: 4000x3000 at 90 or 270 degrees gives VERTICAL, 3000x4000 at 0 gives VERTICAL,
        // and a square image is always HORIZONTAL because neither side is longer.
        val orientation = if ((cropBounds.width() > cropBounds.height()) and (rotated == 90 || rotated == 270)) {
            Orientation.VERTICAL
        } else if ((cropBounds.height() > cropBounds.width()) and (rotated == 0 || rotated == 180)) {
            Orientation.VERTICAL
        } else {
            Orientation.HORIZONTAL
        }

        // Writes onto the AspectRatio objects in the list, so every later read of those same
        // values sees the new orientation.
        aspectRatios.forEach {
            it.orientation = orientation
        }
    }

    private fun updateTitle() {
        editableActivity.apply {
            title = getString(R.string.crop)
            subtitle = ""
        }
    }

    fun setOnCropListener(listener: (() -> Unit)) {
        this.listener = listener
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first leaves only the crop action in the bar while this fragment is shown.
        menu.clear()
        inflater.inflate(R.menu.menu_crop_action_bar, menu)
        menu.findItem(R.id.menu_item_crop).apply {
            (actionView as FrameLayout).findViewById<Button>(R.id.button_menu_action).apply {
                text = getString(R.string.crop)
                setOnClickListener { confirmCrop() }
            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        arguments?.apply {
            currentPosition = getInt("KEY_ARGUMENTS_CURRENT_POSITION", 0)
        }

        binding = FragmentCropBinding.inflate(inflater, container, false).apply {
            buttonRotate.setOnClickListener { rotateCrop() }
            buttonReset.setOnClickListener { resetCrop() }
            buttonRatio.setOnClickListener { showRatioDialog() }
        }

        setHasOptionsMenu(true)

        // Without images the bitmap is never loaded; currentPosition must then be a valid index
        // into images.
        if (images.isNotEmpty()) {
            val currentImage = images[currentPosition]

            currentImage.getBitmap().apply bitmap@{
                cropBounds.set(0, 0, width, height)

                binding.cropImageView.apply {
                    setImageBitmap(this@bitmap)
                    setInitDegree(cropState.initDegree)
                    if (cropState.hasCrop) {
                        cropRect = cropState.cropRect
                    }

                    setOnSetCropOverlayReleasedListener {
                        binding.dirty = true
                    }
                }
            }
        }

        // Reopening with a stored crop or rotation counts as already edited.
        if ((cropState.hasCrop) or (cropState.initDegree > 0)) {
            binding.dirty = true
        }

        updateOrientation()

        return binding.root
    }

    override fun onDestroyView() {
        // Invoked on every view teardown, whether or not confirmCrop ran.
        listener?.invoke()

        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        updateTitle()
    }
}

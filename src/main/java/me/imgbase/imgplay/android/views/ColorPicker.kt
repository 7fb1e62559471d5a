/*
 * A frame layout that shows a grid of colour swatches, read from a string-array resource, and
 * reports the colour the user taps. While the view is built, initViews reads one boolean styleable
 * attribute. When it is true, it switches to the small layout, the small colour array and the
 * adapter's small size. A tap goes through itemClickListener to onItemClick, which first calls the
 * listener and then marks the colour as selected in the adapter and scrolls the grid to it.
 */
package me.imgbase.imgplay.android.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.GridView
import adapter.ColorPickerAdapter
import app.crop.StyleableAttrs
import me.imgbase.imgplay.android.R

open class ColorPicker
constructor(context: Context, attrs: AttributeSet?)
    : FrameLayout(context, attrs) {

    val adapter: ColorPickerAdapter by lazy { ColorPickerAdapter(context) }
    private var selectListener: ((Int) -> Unit)? = null

    private lateinit var gridView : GridView

    // Property initialisers and init blocks run in declaration order, so this listener already
    // exists when initViews assigns it to the grid.
    private val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        onItemClick(parent, view, position, id)
    }

    init {
        initViews(attrs)
    }

    private fun initViews(attrs: AttributeSet?) {
        var layout = R.layout.layout_color_picker
        var colorsArrayId = R.array.color_picker_items

        if(attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.ColorPicker)
            val isSmall = typedArray.getBoolean(0, false)
            typedArray.recycle()
            if (isSmall) {
                adapter.setSize(ColorPicker.PickerSize.SMALL)
                layout = R.layout.layout_color_picker_small
                colorsArrayId = R.array.color_picker_small_items
            }
        }

        // With attachToRoot false, inflate returns the layout's root, so that root must be a
        // GridView or the cast below throws.
        val parent = LayoutInflater.from(context)
                .inflate(layout, this, false)
        gridView = parent as GridView
        val colorsArray = context.resources.getStringArray(colorsArrayId)
        adapter.setColors(colorsArray)

        gridView.adapter = adapter
        gridView.onItemClickListener = itemClickListener
        addView(gridView)
    }

    private fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        val color = adapter.getColor(position)
        selectListener?.invoke(color)
        setSelectedColor(color)
    }

    // notifyDataSetChanged redraws the rows so the selection mark moves, and setSelection then
    // scrolls to the adapter's selected position.
    fun setSelectedColor(value: Int) {
        adapter.setSelectedColor(value)
        adapter.notifyDataSetChanged()
        gridView.setSelection(adapter.getSelectedPosition())
    }

    fun setOnSelectColorListener(listener: (Int) -> Unit) {
        this.selectListener = listener
    }

    enum class PickerSize {
        NORMAL, SMALL
    }
}

/*
 * Draws a square colour swatch: the background shows the colour and a child view draws the
 * selection border. The constructor creates that border view lazily, picks its border drawable
 * from the picker size and adds it as a child. setColorSelected then repaints the background and
 * shows or hides the border.
 */
package me.imgbase.imgplay.android.views;

import android.content.Context;
import android.view.View;

import me.imgbase.imgplay.android.R;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;

public final class ColorSwatchView extends SquareFrameLayout {

    private final Lazy borderViewLazy;
    private final ColorPicker.PickerSize size;

    public ColorSwatchView(@NotNull Context context, @NotNull ColorPicker.PickerSize size) {
        super(context);


        // The lazy and size must both be assigned before setupBorder runs below, because
        // setupBorder reads both.
        borderViewLazy = LazyKt.lazy(new Function0() {
            public View invoke() {
                return new View(ColorSwatchView.this.getContext());
            }
        });
        this.size = size;

        setupBorder();
    }

    private void setupBorder() {
        // Only NORMAL and SMALL set a drawable; a size matching neither case leaves the border
        // view with no background, though it is still added.
        switch (size) {
            case NORMAL:
                getViewBorderSelected().setBackgroundResource(R.drawable.border_color_picker_selected);
                break;
            case SMALL:
                getViewBorderSelected().setBackgroundResource(R.drawable.border_color_picker_selected_small);
                break;
        }

        addView(getViewBorderSelected());
    }

    @NotNull
    private View getViewBorderSelected() {
        return (View) borderViewLazy.getValue();
    }

    public void setColorSelected(int color, boolean isSelected) {
        setBackgroundColor(color);
        // INVISIBLE rather than GONE keeps the border view in the layout while hidden, so toggling
        // selection does not resize anything.
        getViewBorderSelected().setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
    }
}

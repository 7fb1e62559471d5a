/*
 * Shows a grid of FontItem entries backed by a lazily built binding and adapter. Tapping a cell
 * first calls the optional listener with that item, then marks the item selected in the adapter
 * and scrolls the grid to it.
 */
package me.imgbase.imgplay.android.views;

import app.databinding.FontPickerBinding;
import app.effect.FontItem;
import adapter.FontPickerAdapter;
import kotlin.jvm.functions.Function1;
import kotlin.Lazy;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * View for choosing a font
 */
public final class FontPicker extends FrameLayout {

    private final Lazy binding = kotlin.LazyKt.lazy(new FontBindingFactory(this));
    private final Lazy adapter = kotlin.LazyKt.lazy(new FontAdapterFactory(this));
    private Function1 listener;
    private final AdapterView.OnItemClickListener itemClickListener;

    public FontPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // This listener must be assigned before setupList, because setupList attaches this field
        // to the grid.
        this.itemClickListener = (parent, view, position, id) -> {
            FontItem fontItem = this.getAdapter().getItem(position);
            if (this.listener != null) {
                Function1 callback = this.listener;
                if (callback != null) {
                    callback.invoke(fontItem);
                }
            }

            this.selectFont(fontItem);
        };

        this.setupList();
    }

    private void setupList() {
        FontPickerBinding binding = this.getBinding();
        binding.gridView.setAdapter(this.getAdapter());
        binding.gridView.setOnItemClickListener(this.itemClickListener);
    }

    private FontPickerAdapter getAdapter() {
        return (FontPickerAdapter) this.adapter.getValue();
    }

    private FontPickerBinding getBinding() {
        return (FontPickerBinding) this.binding.getValue();
    }

    /**
     * The adapter records the selection, redraws every cell, and the grid scrolls to the position
     * the adapter reports. It can also be called directly, without going through a tap.
     */
    public final void selectFont(FontItem fontItem) {
        this.getAdapter().setSelected(fontItem);
        this.getAdapter().notifyDataSetChanged();
        this.getBinding().gridView.setSelection(this.getAdapter().indexOfSelected());
    }

    public final void setOnSelectFontListener(Function1 callback) {
        this.listener = callback;
    }
}

package adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import me.imgbase.imgplay.android.views.ColorPicker;
import me.imgbase.imgplay.android.views.ColorSwatchView;

/**
 * The colours of a ColorPicker's grid, one ColorSwatchView each; the selected colour's swatch shows
 * its border.
 */
public final class ColorPickerAdapter extends BaseAdapter {
    private final Context context;
    private ColorPicker.PickerSize size = ColorPicker.PickerSize.NORMAL;
    private int[] colors = new int[0];
    private int selectedColor;

    public ColorPickerAdapter(Context context) {
        this.context = context;
    }

    public void setSize(ColorPicker.PickerSize size) {
        this.size = size;
    }

    /** Colours as "#RRGGBB" or "#AARRGGBB" strings, as the colour arrays hold them. */
    public void setColors(String[] values) {
        colors = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            colors[i] = Color.parseColor(values[i]);
        }
        notifyDataSetChanged();
    }

    public int getColor(int position) {
        return colors[position];
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    /** The position of the selected colour, or -1 when the grid does not hold it. */
    public int getSelectedPosition() {
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == selectedColor) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return colors.length;
    }

    @Override
    public Object getItem(int position) {
        return colors[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ColorSwatchView swatch = convertView instanceof ColorSwatchView
                ? (ColorSwatchView) convertView : new ColorSwatchView(context, size);
        swatch.setColorSelected(colors[position], colors[position] == selectedColor);
        return swatch;
    }
}

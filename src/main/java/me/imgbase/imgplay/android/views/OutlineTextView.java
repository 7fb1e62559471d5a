/*
 * Draws text with an optional outline. It paints a stroke pass in the stroke color under the
 * normal fill pass, and the stroke width and color come from XML attributes or setters. A width of
 * zero or less means only the normal text is drawn.
 */
package me.imgbase.imgplay.android.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.crop.StyleableAttrs;

public class OutlineTextView extends AppCompatTextView {

    private int strokeColor;
    private float strokeWidth;

    public OutlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStrokeAttributes(attrs);
    }

    private void readStrokeAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // The attribute array puts color at index 0 and width at index 1. Both default to 0,
            // so without attributes no outline is drawn.
            TypedArray params = getContext().obtainStyledAttributes(attrs, StyleableAttrs.outlineTextViewAttrs);
            this.strokeWidth = params.getDimension(1, 0.0F);
            this.strokeColor = params.getColor(0, 0);
            params.recycle();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke pass runs first in the stroke color. Then the paint style and the original
        // color list are restored, so the pass below draws the fill on top.
        if (this.getHasStroke()) {
            ColorStateList states = this.getTextColors();
            this.getPaint().setStyle(Paint.Style.STROKE);
            this.getPaint().setStrokeWidth(this.strokeWidth);
            this.setTextColor(this.strokeColor);
            super.onDraw(canvas);
            getPaint().setStyle(Paint.Style.FILL);
            this.setTextColor(states);
        }

        super.onDraw(canvas);
    }

    private boolean getHasStroke() {
        return this.strokeWidth > 0.0F;
    }

    public final int getTextStrokeColor() {
        return this.strokeColor;
    }

    public final float getTextStrokeWidth() {
        return this.strokeWidth;
    }

    public final void setTextStrokeColor(int color) {
        this.strokeColor = color;
    }

    public final void setTextStrokeWidth(float width) {
        this.strokeWidth = width;
    }
}

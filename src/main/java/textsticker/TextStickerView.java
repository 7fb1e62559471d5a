/*
 * Draws one TextData onto the view's canvas and handles the touches that move, choose and edit it.
 * drawContent lays out the text, places it at the view's centre shifted by the drag offset, and
 * records the padded box in hitBounds. onTouchEvent tests that box on each down touch, and the
 * gesture detector turns what follows into drags, taps and double taps. The owner learns of
 * selection, deselection, removal and double taps through the four callbacks. Callbacks left unset
 * are skipped.
 */
package textsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.effect.FontItem;
import app.effect.TextData;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * One text on the preview, over the whole preview, drawn in its TextData's style (colour, font,
 * opacity, stroke, background, alignment): in the middle at first and moved by dragging; a tap chooses it (outlined while chosen), a double tap asks to edit it, and a text
 * made empty is removed. Touches beside the text go through to what lies below.
 */
public final class TextStickerView extends View {

    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();
    private final Paint framePaint = new Paint();
    /**
     * Written by each drawContent call and read for touch tests and the chosen frame. Before the
     * first draw it is empty, so every down touch falls through.
     */
    private final RectF hitBounds = new RectF();
    private final GestureDetector gestures;
    private TextData textData;
    /**
     * Family of the cached typeface; a new typeface is loaded only when the font's family differs
     * from it.
     */
    private String typefaceFamily;
    private Typeface typeface;
    private boolean chosen;
    /**
     * Drag offset of the text's centre from the view's centre, in pixels.
     */
    private float offsetX;
    private float offsetY;
    private Function2<? super TextStickerView, ? super TextData, Unit> onSelectListener;
    private Function2<? super TextStickerView, ? super TextData, Unit> onDeselectListener;
    private Function2<? super TextStickerView, ? super TextData, Unit> onRemoveListener;
    private Function2<? super TextStickerView, ? super TextData, Unit> onDoubleTapListener;

    public TextStickerView(Context context, TextData textData) {
        super(context);
        this.textData = textData;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Text size is 24dp; at density 2.0 that is 48px.
        textPaint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.YELLOW);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down touch is what lets the detector go on to see the moves and
                // taps of that gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Confirmed taps arrive only once no second tap follows, so a double tap never
                // selects as well.
                select();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (onDoubleTapListener != null) {
                    onDoubleTapListener.invoke(TextStickerView.this, TextStickerView.this.textData);
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // The detector gives the distance as previous minus current position, so
                // subtracting moves the text with the finger: a drag 10px right gives distanceX
                // -10 and offsetX grows by 10.
                offsetX -= distanceX;
                offsetY -= distanceY;
                invalidate();
                return true;
            }
        });
    }

    public int getTextId() {
        return textData.getId();
    }

    public void setOnSelectListener(Function2<? super TextStickerView, ? super TextData, Unit> listener) {
        onSelectListener = listener;
    }

    public void setOnDeselectListener(Function2<? super TextStickerView, ? super TextData, Unit> listener) {
        onDeselectListener = listener;
    }

    public void setOnRemoveListener(Function2<? super TextStickerView, ? super TextData, Unit> listener) {
        onRemoveListener = listener;
    }

    public void setOnDoubleTapListener(Function2<? super TextStickerView, ? super TextData, Unit> listener) {
        onDoubleTapListener = listener;
    }

    /**
     * Notifies on every call, even when already chosen.
     */
    public void select() {
        chosen = true;
        invalidate();
        if (onSelectListener != null) {
            onSelectListener.invoke(this, textData);
        }
    }

    public void deselect() {
        // Returning early keeps the deselect callback to one per selection.
        if (!chosen) {
            return;
        }
        chosen = false;
        invalidate();
        if (onDeselectListener != null) {
            onDeselectListener.invoke(this, textData);
        }
    }

    public void updateText(TextData newText) {
        textData = newText;
        invalidate();
        // The new data is kept even when empty; what happens to the view is left to the remove
        // callback.
        if (newText.isEmpty() && onRemoveListener != null) {
            onRemoveListener.invoke(this, newText);
        }
    }

    /** Draws the text where it stands on a canvas the size of this view. */
    public void drawContent(Canvas canvas) {
        // A bold font draws the text in capitals.
        String text = textData.getText() == null ? "" : textData.getText();
        FontItem font = textData.getFont();
        if (font != null && font.isBold()) {
            text = text.toUpperCase();
        }
        textPaint.setTypeface(typefaceOf(font));
        int width = 0;
        // The layout width is the widest line, so StaticLayout never wraps a line.
        for (String line : text.split("\n", -1)) {
            width = Math.max(width, (int) Math.ceil(textPaint.measureText(line)));
        }
        // LEFT maps to ALIGN_NORMAL and RIGHT to ALIGN_OPPOSITE; any other alignment centres the
        // lines.
        Layout.Alignment alignment = textData.getAlignment() == TextData.Alignment.LEFT ? Layout.Alignment.ALIGN_NORMAL
                : textData.getAlignment() == TextData.Alignment.RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, Math.max(1, width))
                .setAlignment(alignment).build();
        // Centres the text box on the view plus the offset: a 1080px-wide view, no offset and a
        // 200px text give x = 440.
        float x = getWidth() * 0.5f + offsetX - width * 0.5f;
        float y = getHeight() * 0.5f + offsetY - layout.getHeight() * 0.5f;
        // The background reaches 8dp beyond the text, as in the text tool's outline view.
        float padding = 8 * getResources().getDisplayMetrics().density;
        // Because this runs inside drawing, the touch area follows the text only after a redraw.
        hitBounds.set(x - padding, y - padding, x + width + padding, y + layout.getHeight() + padding);
        backgroundPaint.setColor(textData.getShownBackgroundColor());
        canvas.drawRect(hitBounds, backgroundPaint);
        canvas.save();
        canvas.translate(x, y);
        // Opacity 0.75 gives alpha round(191.25) = 191.
        int alpha = Math.round(textData.getTextOpacity() * 255);
        if (textData.getStrokeWidth() > 0) {
            textPaint.setStyle(Paint.Style.STROKE);
            textPaint.setStrokeWidth(textData.getStrokeWidth());
            textPaint.setColor(textData.getStrokeColor());
            // setColor replaces the paint's alpha, so the alpha is set after it on both passes.
            textPaint.setAlpha(alpha);
            // The stroke pass comes first so the fill pass paints over it.
            layout.draw(canvas);
            // The paint is shared across draws, so it goes back to FILL for the fill pass and
            // later calls.
            textPaint.setStyle(Paint.Style.FILL);
        }
        textPaint.setColor(textData.getTextColor());
        textPaint.setAlpha(alpha);
        layout.draw(canvas);
        canvas.restore();
    }

    /** The font's typeface: an asset under fonts/ or a system family; the default one if it can't be read. */
    private Typeface typefaceOf(FontItem font) {
        if (font == null) {
            return Typeface.DEFAULT;
        }
        if (!font.getFamily().equals(typefaceFamily)) {
            typefaceFamily = font.getFamily();
            try {
                typeface = typefaceFamily.startsWith("fonts/")
                        ? Typeface.createFromAsset(getContext().getAssets(), typefaceFamily)
                        : Typeface.create(typefaceFamily, Typeface.NORMAL);
            } catch (RuntimeException e) {
                typeface = Typeface.DEFAULT;
            }
        }
        return typeface;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
        if (chosen) {
            // Drawn after drawContent so the frame uses the box of this draw.
            canvas.drawRect(hitBounds, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the down touch is tested; a drag that starts on the text keeps its events after
        // leaving the box.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !hitBounds.contains(event.getX(), event.getY())) {
            return false;
        }
        return gestures.onTouchEvent(event);
    }
}

package textsticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import app.effect.TextData;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * One text on the preview, over the whole preview: drawn in the middle at first and moved by
 * dragging; a tap chooses it (outlined while chosen), a double tap asks to edit it, and a text
 * made empty is removed. Touches beside the text go through to what lies below.
 */
public final class TextStickerView extends View {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint();
    private final Rect textBounds = new Rect();
    private final RectF hitBounds = new RectF();
    private final GestureDetector gestures;
    private TextData textData;
    private boolean chosen;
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
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24 * context.getResources().getDisplayMetrics().density);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.YELLOW);
        framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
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

    public void select() {
        chosen = true;
        invalidate();
        if (onSelectListener != null) {
            onSelectListener.invoke(this, textData);
        }
    }

    public void deselect() {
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
        if (newText.isEmpty() && onRemoveListener != null) {
            onRemoveListener.invoke(this, newText);
        }
    }

    /** Draws the text where it stands on a canvas the size of this view. */
    public void drawContent(Canvas canvas) {
        String text = textData.getText() == null ? "" : textData.getText();
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        float x = getWidth() * 0.5f + offsetX - textBounds.width() * 0.5f;
        float y = getHeight() * 0.5f + offsetY + textBounds.height() * 0.5f;
        canvas.drawText(text, x, y, textPaint);
        hitBounds.set(x + textBounds.left, y + textBounds.top, x + textBounds.right, y + textBounds.bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawContent(canvas);
        if (chosen) {
            canvas.drawRect(hitBounds, framePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && !hitBounds.contains(event.getX(), event.getY())) {
            return false;
        }
        return gestures.onTouchEvent(event);
    }
}

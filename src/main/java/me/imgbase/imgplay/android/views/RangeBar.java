/*
 * Draws a horizontal range selector with a draggable handle on each side, a stroked bound between
 * them and dimmed areas outside them. Range values become pixels through ratio (pixels per value
 * unit), which setMax and onSizeChanged set from the view width; setMaxRange then sets the largest
 * allowed span. Touches move the start handle, the end handle or the whole bound and report each
 * move to RangeListener as values. updateRects rebuilds every rectangle from startOffset and
 * endOffset and asks for a redraw, so any change to the offsets must be followed by it.
 */
package me.imgbase.imgplay.android.views;

import analytics.AppUtils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import me.imgbase.imgplay.android.R;

public final class RangeBar extends View {
	/**
	 * Null while no drag is in progress; onDraw darkens the parts that match the current state.
	 */
	private DragState dragState;
	private float boundStrokeWidth;
	private float handleHalfHeight;
	private float handleHalfWidth;
	/**
	 * X of the end handle's left edge, which is the inner right edge of the range; the handle
	 * reaches dragThickness further right.
	 */
	private int endOffset;
	private int dragThickness;
	/**
	 * X of the previous touch event; moves are measured as the difference from it.
	 */
	private int lastTouchX;
	private int max;
	/**
	 * Pixel shift added before pixels are turned into values in notifyRangeChanged.
	 */
	private int rangeStartMargin;
	/**
	 * X of the start handle's right edge, which is the inner left edge of the range; the handle
	 * reaches dragThickness further left.
	 */
	private int startOffset;
	/**
	 * Pixels per value unit; for example, width 1000 and max 100 give ratio 10.
	 */
	private float ratio;
	private float cornerRadius;
	private int accentColor;
	private int accentDarkColor;
	/**
	 * Largest allowed endOffset minus startOffset during a handle drag.
	 */
	private int maxRangePx;
	private RangeListener eventListener;
	/**
	 * Once set, dragging the whole bound is refused, and a down outside both handles is not
	 * consumed; nothing in this class clears it.
	 */
	private boolean fixedRange;
	private boolean locked;
	private final Paint dimPaint;
	private final Paint boundPaint;
	private final Paint fillPaint;
	private final Paint handlePaint;
	private final Rect boundRect;
	private final Rect endHandleRect;
	private final Rect leftDimRect;
	private final Rect rightDimRect;
	private final Rect startHandleRect;
	private final RectF endGripRectF;
	private final RectF startGripRectF;
	private final RectF endHandleRectF;
	private final RectF startHandleRectF;

	public RangeBar(final Context context, final AttributeSet set) {
		super(context, set);
		this.boundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.boundRect = new Rect();
		this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		this.startHandleRect = new Rect();
		this.startHandleRectF = new RectF();
		this.endHandleRect = new Rect();
		this.endHandleRectF = new RectF();
		this.startGripRectF = new RectF();
		this.endGripRectF = new RectF();
		this.dimPaint = new Paint();
		this.leftDimRect = new Rect();
		this.rightDimRect = new Rect();
		this.max = 1;
		this.ratio = 1.0f;
		this.initPaints(context);
	}

	private final void initPaints(final Context context) {
		final Resources resources = this.getResources();
		this.dragThickness = (int)resources.getDimension(R.dimen.range_bar_drag_thickness);
		this.boundStrokeWidth = resources.getDimension(R.dimen.range_bar_bound_stroke_width);
		final AppUtils instance = AppUtils.INSTANCE;
		this.handleHalfWidth = instance.scaleDp(1.0f);
		this.cornerRadius = instance.scaleDp(2.0f);
		this.handleHalfHeight = instance.scaleDp(10.0f);
		this.boundPaint.setColor(ContextCompat.getColor(context, R.color.accent));
		this.boundPaint.setStyle(Paint.Style.STROKE);
		this.boundPaint.setStrokeWidth(this.boundStrokeWidth);
		this.accentColor = ContextCompat.getColor(context, R.color.accent);
		this.accentDarkColor = ContextCompat.getColor(context, R.color.accentDark);
		this.fillPaint.setStyle(Paint.Style.FILL);
		this.handlePaint.setStyle(Paint.Style.FILL);
		this.handlePaint.setColor(ContextCompat.getColor(context, R.color.background));
		this.dimPaint.setStyle(Paint.Style.FILL);
		this.dimPaint.setColor(ContextCompat.getColor(context, R.color.timeline_dimmed_layer));
	}

	/**
	 * Pixels to value: with ratio 10, 125 px becomes round(12.5) = 13.
	 */
	private final int pxToValue(final int n) {
		return Math.round(n / this.ratio);
	}

	private final int valueToPx(final int n) {
		return Math.round(n * this.ratio);
	}

	/**
	 * Rebuilds every rectangle from the current offsets and view size, then invalidates.
	 */
	private final void updateRects() {
		final int round = Math.round(this.boundStrokeWidth * 0.5f);
		final int height = this.getHeight();
		final float boundStrokeWidth = this.boundStrokeWidth;
		// The bound is widened by the stroke width on each side and inset by half a stroke
		// vertically, so the stroke stays inside the view.
		this.boundRect.set(Math.round(this.startOffset - boundStrokeWidth), round, Math.round(this.endOffset + boundStrokeWidth), height - Math.round(boundStrokeWidth * 0.5f));
		// The start handle lies left of the range, the end handle right of it
		this.startHandleRect.set(this.startOffset - this.dragThickness, 0, this.startOffset, this.getHeight());
		this.startHandleRectF.set(this.startHandleRect);
		final RectF startGripRectF = this.startGripRectF;
		// The grip is 2*handleHalfWidth wide and 2*handleHalfHeight tall, centered on the start
		// handle.
		startGripRectF.set(this.startHandleRect.exactCenterX() - this.handleHalfWidth, this.startHandleRect.exactCenterY() - this.handleHalfHeight, this.startHandleRect.exactCenterX() + this.handleHalfWidth, this.startHandleRect.exactCenterY() + this.handleHalfHeight);
		this.leftDimRect.set(0, 0, this.startOffset, this.getHeight());
		// The end handle runs from endOffset to endOffset + dragThickness.
		this.endHandleRect.set(this.endOffset, 0, this.dragThickness + this.endOffset, this.getHeight());
		this.endHandleRectF.set(this.endHandleRect);
		final RectF endGripRectF = this.endGripRectF;
		endGripRectF.set(this.endHandleRect.exactCenterX() - this.handleHalfWidth, this.endHandleRect.exactCenterY() - this.handleHalfHeight, this.endHandleRect.exactCenterX() + this.handleHalfWidth, this.endHandleRect.exactCenterY() + this.handleHalfHeight);
		this.rightDimRect.set(this.endOffset, 0, this.getWidth(), this.getHeight());
		this.invalidate();
	}

	public final void lockRange() {
		this.locked = true;
	}

	public final void fixRange() {
		this.fixedRange = true;
	}

	/**
	 * Takes outer values. With ratio 10 and dragThickness 20, setRange(10, 50) gives startOffset
	 * 120 and endOffset 480.
	 */
	public final void setRange(final int n, final int n2) {
		this.startOffset = this.valueToPx(n) + this.dragThickness;
		this.endOffset = this.valueToPx(n2) - this.dragThickness;
		this.updateRects();
	}

	public final void notifyRangeChanged() {
		// Reverses setRange on the outer handle edges plus rangeStartMargin. With ratio 10,
		// dragThickness 20 and margin 0, offsets 120 and 480 report 10 and 50.
		final int pxToValue = this.pxToValue(this.startOffset - this.dragThickness + this.rangeStartMargin);
		final int pxToValue2 = this.pxToValue(this.endOffset + this.dragThickness + this.rangeStartMargin);
		final RangeListener eventListener = this.eventListener;
		if (eventListener != null) {
			eventListener.onRangeChanged(pxToValue, pxToValue2);
		}
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		final Paint paint = this.boundPaint;
		// The bound turns dark only while the whole range is dragged.
		paint.setColor(this.dragState == DragState.BOUND ? this.accentDarkColor : this.accentColor);
		canvas.drawRect(this.boundRect, paint);
		// The dim layers are drawn before the handles, so the handles appear over the dimmed area
		// they overlap.
		canvas.drawRect(this.leftDimRect, this.dimPaint);
		canvas.drawRect(this.rightDimRect, this.dimPaint);
		final Paint paint2 = this.fillPaint;
		paint2.setColor(this.dragState == DragState.DRAG_START || this.dragState == DragState.BOUND ? this.accentDarkColor : this.accentColor);
		final RectF startHandleRectF = this.startHandleRectF;
		final float cornerRadius = this.cornerRadius;
		canvas.drawRoundRect(startHandleRectF, cornerRadius, cornerRadius, paint2);
		// Square off the inner side of the start handle
		canvas.drawRect(this.startHandleRect.left + this.cornerRadius, this.startHandleRect.top, this.startHandleRect.right, this.startHandleRect.bottom, paint2);
		final Paint paint3 = this.fillPaint;
		paint3.setColor(this.dragState == DragState.DRAG_END || this.dragState == DragState.BOUND ? this.accentDarkColor : this.accentColor);
		final RectF endHandleRectF = this.endHandleRectF;
		final float cornerRadius2 = this.cornerRadius;
		canvas.drawRoundRect(endHandleRectF, cornerRadius2, cornerRadius2, paint3);
		// Square off the inner side of the end handle
		canvas.drawRect(this.endHandleRect.left, this.endHandleRect.top, this.endHandleRect.right - this.cornerRadius, this.endHandleRect.bottom, paint3);
		// The grips are drawn last so that they sit on top of the handle fill.
		final RectF startGripRectF = this.startGripRectF;
		final float handleHalfWidth = this.handleHalfWidth;
		canvas.drawRoundRect(startGripRectF, handleHalfWidth, handleHalfWidth, this.handlePaint);
		final RectF endGripRectF = this.endGripRectF;
		final float handleHalfWidth2 = this.handleHalfWidth;
		canvas.drawRoundRect(endGripRectF, handleHalfWidth2, handleHalfWidth2, this.handlePaint);
	}

	@Override
	protected void onSizeChanged(final int n, final int n2, final int n3, final int n4) {
		super.onSizeChanged(n, n2, n3, n4);
		// Recomputes ratio from the new width, so values map to the current width; maxRangePx is
		// not touched here.
		this.ratio = n / (float)this.max;
		this.updateRects();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent motionEvent) {
		if (this.locked) {
			return false;
		}
		final int round = Math.round(motionEvent.getX());
		final int round2 = Math.round(motionEvent.getY());
		switch (motionEvent.getAction()) {
			// A move that would break a rule is dropped whole, but lastTouchX
			// still advances, so the skipped distance is never made up.
			case MotionEvent.ACTION_MOVE: {
				if (this.dragState == null) {
					return false;
				}
				// Example with dragThickness 20, startOffset 120, endOffset 480 and maxRangePx
				// 460: dragging the start by -150 gives n4 = -30. That is still within 460 of 480,
				// so startOffset is clamped to 20.
				final int n3 = round - this.lastTouchX;
				final int n4 = this.startOffset + n3;
				final int n5 = this.endOffset + n3;
				final int n6 = this.dragThickness;
				final int n7 = this.getWidth() - this.dragThickness;
				if (this.dragState == DragState.DRAG_START && n4 < this.endOffset && n4 >= this.endOffset - this.maxRangePx) {
					this.startOffset = Math.max(n4, n6);
				}
				else if (this.dragState == DragState.DRAG_END && n5 > this.startOffset && n5 <= this.startOffset + this.maxRangePx) {
					this.endOffset = Math.min(n5, n7);
				}
				else if (this.dragState == DragState.BOUND && n4 >= n6 && n5 <= n7) {
					this.startOffset = Math.max(n4, n6);
					this.endOffset = Math.min(n5, n7);
				}
				this.lastTouchX = round;
				this.updateRects();
				this.notifyRangeChanged();
				return true;
			}
			default: {
				return false;
			}
			case MotionEvent.ACTION_CANCEL:
			// Up and cancel are consumed only when a drag was
			// active.
			case MotionEvent.ACTION_UP: {
				if (this.dragState != null) {
					this.dragState = null;
					this.invalidate();
					final RangeListener eventListener = this.eventListener;
					if (eventListener != null) {
						eventListener.onDragEnd();
					}
					return true;
				}
				return false;
			}
			// The touch point is grown by dragThickness on each side for the
			// handle hit tests, and the start handle wins where both handles overlap. Dragging the
			// whole range is off when fixedRange is set.
			case MotionEvent.ACTION_DOWN: {
				if (this.startHandleRect.intersects(round - this.dragThickness, round2 - this.dragThickness, round + this.dragThickness, round2 + this.dragThickness)) {
					this.dragState = DragState.DRAG_START;
				}
				else if (this.endHandleRect.intersects(round - this.dragThickness, round2 - this.dragThickness, round + this.dragThickness, round2 + this.dragThickness)) {
					this.dragState = DragState.DRAG_END;
				}
				else if (this.boundRect.contains(round, round2) && !this.fixedRange) {
					this.dragState = DragState.BOUND;
				}
				// With fixedRange off, a down that hits nothing is still consumed; the moves that
				// follow return false because dragState is null.
				if (this.dragState == null && this.fixedRange) {
					return false;
				}
				if (this.dragState != null) {
					final RangeListener eventListener2 = this.eventListener;
					if (eventListener2 != null) {
						eventListener2.onDragStart();
					}
				}
				this.lastTouchX = round;
				this.invalidate();
				return true;
			}
		}
	}

	public final int getMax() {
		return this.max;
	}

	/**
	 * Sets ratio from the current width; maxRangePx comes out at about the full width. Example:
	 * width 1000 and max 40 give ratio 25 and maxRangePx 1000.
	 */
	public final void setMax(final int max) {
		this.max = max;
		final float n = (float)this.getWidth();
		this.ratio = n / max;
		this.maxRangePx = Math.round(max * this.ratio);
	}

	public final void setMaxRange(final int n) {
		// With fixedRange, n is stretched over the whole width and the end is pushed to the far
		// right. Otherwise, with ratio 25, n 20 and dragThickness 20, maxRangePx is 500 - 40 = 460
		// and endOffset is min(480, width - 20). startOffset is left unchanged in both cases.
		if (this.fixedRange) {
			this.ratio = this.getWidth() / (float)n;
			this.maxRangePx = this.getWidth() - this.dragThickness * 2;
			this.endOffset = this.maxRangePx + this.dragThickness;
		}
		else {
			this.maxRangePx = Math.round(n * this.ratio) - this.dragThickness * 2;
			this.endOffset = Math.min(this.maxRangePx + this.dragThickness, this.getWidth() - this.dragThickness);
		}
		this.updateRects();
	}

	public final RangeListener getEventListener() {
		return this.eventListener;
	}

	/**
	 * Outer right edge of the end handle, as opposed to the inner edge stored in endOffset.
	 */
	public final int getOffsetEnd() {
		return this.endOffset + this.dragThickness;
	}

	/**
	 * Outer left edge of the start handle.
	 */
	public final int getOffsetStart() {
		return this.startOffset - this.dragThickness;
	}

	public final float getRatio() {
		return this.ratio;
	}

	public final void setEventListener(final RangeListener eventListener) {
		this.eventListener = eventListener;
	}

	public final void setRangeStartMargin(final int rangeStartMargin) {
		this.rangeStartMargin = rangeStartMargin;
	}

	/**
	 * onRangeChanged is called after every move event, even one whose move was refused;
	 * onDragStart and onDragEnd bracket only gestures that hit a part of the bar.
	 */
	public interface RangeListener {
		void onDragEnd();

		void onDragStart();

		void onRangeChanged(final int start, final int end);
	}

	private enum DragState {
		DRAG_START,
		DRAG_END,
		BOUND
	}
}

package me.imgbase.imgplay.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of timeline thumbnails. The row holds one thumbnail more than fits, so the children are
 * drawn clipped to the row's padded bounds and the last one shows only in part.
 */
public final class ClippingLinearLayout extends LinearLayout {

   public ClippingLinearLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   @Override
   protected void dispatchDraw(Canvas canvas) {
      int save = canvas.save();
      canvas.clipRect(getScrollX() + getPaddingLeft(), getScrollY() + getPaddingTop(),
            getScrollX() + getWidth() - getPaddingRight(), getScrollY() + getHeight() - getPaddingBottom());
      super.dispatchDraw(canvas);
      canvas.restoreToCount(save);
   }
}

/*
 * Draws an ImageButton that, while selected, paints an accent-colored bar centered horizontally
 * and lifted a fixed space above the bottom edge. The bar's width, height and gap come from
 * dimension resources read once in the constructor.
 */
package me.imgbase.imgplay.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import me.imgbase.imgplay.android.R;

public final class SelectableImageButton extends ImageButton implements org.jetbrains.anko.AnkoLogger {

   private final Paint paint;
   private final Rect rect;
   /**
    * These three sizes are truncated to whole pixels, so the bar snaps to integer bounds.
    */
   private final int selectedStrokeHeight;
   private final int selectedStrokeSpace;
   private final int selectedStrokeWidth;

   public SelectableImageButton(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.paint = new Paint();
      this.rect = new Rect();
      this.selectedStrokeWidth = (int)this.getResources().getDimension(R.dimen.text_tools_selected_stroke_width);
      this.selectedStrokeHeight = (int)this.getResources().getDimension(R.dimen.text_tools_selected_stroke_height);
      this.selectedStrokeSpace = (int)this.getResources().getDimension(R.dimen.text_tools_selected_stroke_space);
      setupPaint();
   }

   private final void setupPaint() {
      this.paint.setColor(ContextCompat.getColor(this.getContext(), R.color.accent));
      this.paint.setStyle(Paint.Style.FILL);
   }

   @Override
	public String getLoggerTag() {
      return org.jetbrains.anko.AnkoLogger.DefaultImpls.getLoggerTag(this);
   }

   @Override
   protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
      // Draw a centered bar near the bottom while selected
      if (this.isSelected()) {
         // Example: width 100 and stroke width 20 give left 40 and right 60; height 48, stroke
         // height 4 and space 6 give top 38 and bottom 42.
         this.rect.set((int)((this.getWidth() - this.selectedStrokeWidth) * 0.5), this.getHeight() - this.selectedStrokeHeight - this.selectedStrokeSpace, (int)((this.getWidth() + this.selectedStrokeWidth) * 0.5), this.getHeight() - this.selectedStrokeSpace);
         canvas.drawRect(this.rect, this.paint);
      }
   }
}

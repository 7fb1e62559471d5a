/*
 * Shows a clip as a GPUImageView with filters applied, a plain ImageView holding the same bitmap,
 * and a container of TextStickerView text stickers. Each sticker made by addText is tracked in
 * three places: the Clip state, the textViews list and the binding's container. removeText and
 * updateText keep those three in step. Sticker callbacks pass through the static handle methods to
 * private handlers, which then call the EventListener. setState must run before addText,
 * removeText, updateText or updateLayoutSize, because they use state and parentLayout without null
 * checks.
 */
package me.imgbase.imgplay.android.views;

import app.databinding.PreviewBinding;
import app.effect.Clip;
import app.effect.TextData;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import textsticker.TextStickerView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public final class Preview extends FrameLayout implements org.jetbrains.anko.AnkoLogger {

   /**
    * Receives selection events from stickers. onSelect comes after every other sticker has been
    * deselected, and onDoubleTap fires only for a sticker still tracked in textViews.
    */
   public interface EventListener {

      void onDeselect(TextData textData2);

      void onDoubleTap(TextData textData2);

      void onSelect(TextData textData2);
   }
   /**
    * Created on first use through getBinding; its container is the parent of every sticker view.
    */
   private final kotlin.Lazy binding;
   private final kotlin.Lazy imageView;
   private final kotlin.Lazy imageViewOriginal;
   private EventListener eventListener;
   /**
    * Clip model that text edits are mirrored into; it stays null until setState is called.
    */
   private Clip state;
   /**
    * Sticker views in the order they were added; findViewByTextId takes the first id match, so if
    * two stickers share an id, only the first can be found.
    */
   private final ArrayList textViews;
   /**
    * Its measured size is the box that updateLayoutSize fits the clip into.
    */
   private ViewGroup parentLayout;

   public Preview(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.binding = kotlin.LazyKt.lazy(new PreviewBindingFactory(this));
      this.textViews = new ArrayList();
      this.imageViewOriginal = kotlin.LazyKt.lazy(new PreviewOriginalImageViewFactory(this));
      this.imageView = kotlin.LazyKt.lazy(new PreviewImageViewFactory(this));
      // Reads the imageView lazy, so it has to stay after the lazy fields are assigned, or
      // getImageView would dereference a null field.
      initImageView();
   }

   /**
    * These static forwarders are what the sticker listener lambdas in addText call to reach the
    * private handlers.
    */
   public static final PreviewBinding accessBinding(Preview preview) {
      return preview.getBinding();
   }

   public static final void handleDeselect(Preview preview, TextData textData) {
      preview.notifyDeselect(textData);
   }

   public static final void handleDoubleTap(Preview preview, TextData textData) {
      preview.notifyDoubleTap(textData);
   }

   public static final void handleRemove(Preview preview, TextData textData) {
      preview.removeText(textData);
   }

   public static final void handleSelect(Preview preview, TextData textData) {
      preview.deselectOthers(textData);
   }

   private final PreviewBinding getBinding() {
      return (PreviewBinding) this.binding.getValue();
   }

   private final ImageView getImageViewOriginal() {
      return (ImageView) this.imageViewOriginal.getValue();
   }

   /**
    * Linear scan over textViews comparing getTextId; returns null when no sticker has the id.
    */
   private final TextStickerView findViewByTextId(final int textId) {
      final Iterator iterator = this.textViews.iterator();
      Object obj = null;
      while (true) {
         if (!iterator.hasNext()) {
            break;
         }
         final Object next = iterator.next();
			if (((TextStickerView)next).getTextId() != textId) {
            continue;
         }
			obj = next;
			break;
      }
      return (TextStickerView)obj;
   }

   private void initImageView() {
		getImageView().setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
	}

   private final void notifyDeselect(TextData textData) {
		final EventListener listener = this.eventListener;
      if (listener != null) {
         listener.onDeselect(textData);
      }
   }

   private final void notifyDoubleTap(TextData textData) {
		// A double tap counts only if the sticker is still tracked, so a view removed from the
		// list raises no event.
		if (this.findViewByTextId(textData.getId()) != null) {
			final EventListener listener = this.eventListener;
			if (listener != null) {
				listener.onDoubleTap(textData);
			}
		}
	}

   /**
    * Deselects the sticker before dropping it from state, the list and the container; an id with
    * no tracked view changes nothing, not even the state.
    */
   private final void removeText(TextData textData) {
		final TextStickerView textView = this.findViewByTextId(textData.getId());
      if (textView != null) {
         textView.deselect();
			Clip state = this.state;
         state.removeText(textData);
         this.textViews.remove(textView);
         this.getBinding().container.removeView(textView);
      }
   }

   /**
    * Called when one sticker reports selection: every other sticker is deselected, so at most one
    * stays selected, and then the listener is told.
    */
   private final void deselectOthers(TextData textData) {
      for (TextStickerView view : (ArrayList<TextStickerView>) this.textViews) {
			if (view.getTextId() != textData.getId()) {
				view.deselect();
			}
      }
      EventListener listener = this.eventListener;
      if (listener != null) {
         listener.onSelect(textData);
      }
   }

   /**
    * Wires all four sticker callbacks back into this view, then adds the text to state, textViews
    * and the container in that order. This throws if setState has not been called, because state
    * is still null.
    */
   public final void addText(final TextData textData) {
		final Context context = this.getContext();
		final TextStickerView textSticker = new TextStickerView(context, textData);
      textSticker.setOnSelectListener((view, data) -> {
         handleSelect(Preview.this, (TextData) data);
         return kotlin.Unit.INSTANCE;
      });
      textSticker.setOnDeselectListener((view, data) -> {
         handleDeselect(Preview.this, (TextData) data);
         return kotlin.Unit.INSTANCE;
      });
      textSticker.setOnRemoveListener((view, data) -> {
         handleRemove(Preview.this, (TextData) data);
         return kotlin.Unit.INSTANCE;
      });
      textSticker.setOnDoubleTapListener((view, data) -> {
         handleDoubleTap(Preview.this, (TextData) data);
         return kotlin.Unit.INSTANCE;
      });
      final Clip state = this.state;
		state.addText(textData);
      this.textViews.add(textSticker);
      this.getBinding().container.addView(textSticker);
	}

   public final void setOriginalAlpha(final float n) {
      // Inverts n into an ImageView alpha: n 0 gives 255 (opaque), n 1 gives 0, and n 0.25 gives
      // (int)(0.75*255) = 191.
      getImageViewOriginal().setImageAlpha((int)((1.0f - n) * 255.0f));
   }

   public final GPUImageView getImageView() {
      return (GPUImageView) this.imageView.getValue();
   }

   @Override
   public String getLoggerTag() {
	   return org.jetbrains.anko.AnkoLogger.DefaultImpls.getLoggerTag(this);
   }

	/**
	 * Draws only the sticker content, not the photo, onto a transparent ARGB_8888 bitmap the size
	 * of the container. Bitmap.createBitmap rejects a zero width or height, so the container must
	 * already be laid out.
	 */
	public final Bitmap renderToBitmap() {
		final Bitmap bitmap = Bitmap.createBitmap(getBinding().container.getWidth(), getBinding().container.getHeight(), Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Iterator iterator = textViews.iterator();
		while (iterator.hasNext()) {
			((TextStickerView)iterator.next()).drawContent(canvas);
		}
		return bitmap;
	}

	public final void deselectAll() {
		final Iterator iterator = this.textViews.iterator();
		while (iterator.hasNext()) {
			((TextStickerView)iterator.next()).deselect();
		}
	}

	public final void deselectText(final TextData textData) {
		final TextStickerView textView = this.findViewByTextId(textData.getId());
		if (textView != null) {
			textView.deselect();
		}
	}

	/**
	 * Both values are stored as given and read later by the text methods and updateLayoutSize.
	 */
	public final void setState(final Clip state, final ViewGroup parentLayout) {
		this.state = state;
		this.parentLayout = parentLayout;
	}

   /**
    * Picks the limiting side of the parent. Example: a 1080x1920 parent with a 1000x500 clip gives
    * ratios 0.5625 and 2, which takes the else branch: height = round(1080/1000*500) = 540 and
    * width = 1080.
    */
   public final void updateLayoutSize() {
      final ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
      final float n = this.parentLayout.getMeasuredWidth();
      final float n2 = this.parentLayout.getMeasuredHeight();
		final Clip state = this.state;
		final float n3 = state.getSize().getWidth();
      final Clip state2 = this.state;
		final float n4 = state2.getSize().getHeight();
      // Fit into the parent while keeping the clip's aspect ratio
      if (n / n2 > n3 / n4) {
         layoutParams.width = Math.round(n2 / n4 * n3);
         layoutParams.height = (int)n2;
      }
      else {
			layoutParams.height = Math.round(n / n3 * n4);
         layoutParams.width = (int)n;
      }
      this.setLayoutParams(layoutParams);
      // The filtered image is re-rendered after the resize so that it matches the new bounds.
      this.getImageView().getGPUImage().requestRender();
      final ViewGroup.LayoutParams layoutParams3 = this.getImageViewOriginal().getLayoutParams();
      // The original image view is rotated, so its size is swapped at 90 and 270 degrees
      final Clip state3 = this.state;
      if (state3.getRotation() != 90) {
         final Clip state4 = this.state;
         if (state4.getRotation() != 270) {
            layoutParams3.width = layoutParams.width;
            layoutParams3.height = layoutParams.height;
            return;
         }
      }
      layoutParams3.width = layoutParams.height;
      layoutParams3.height = layoutParams.width;
   }

   public final void focusText(final TextData textData) {
		final TextStickerView textView = this.findViewByTextId(textData.getId());
      if (textView != null) {
         textView.select();
      }
   }

   public final void setFilter(final GPUImageFilter gpuImageFilter) {
		this.getImageView().setFilter(gpuImageFilter);
      this.getImageView().requestRender();
   }

   public final void setImage(final Bitmap bitmap) {
      // A recycled bitmap is ignored, and both views keep their old image.
      if (bitmap.isRecycled()) {
         return;
      }
      this.getImageView().setImage(bitmap);
      this.getImageViewOriginal().setImageBitmap(bitmap);
   }

   /**
    * The GPU view takes the enum, while the plain ImageView is turned with View.setRotation using
    * the enum's degree value; updateLayoutSize relies on that rotation to swap sizes.
    */
   public final void setRotation(final Rotation gpuImageRotation) {
      this.getImageView().setRotation(gpuImageRotation);
		getImageViewOriginal().setRotation(gpuImageRotation.asInt());
	}

   /**
    * Updates the model before the view; an unknown id is ignored and state is left untouched.
    */
   public final void updateText(final TextData newText) {
		final TextStickerView textView = this.findViewByTextId(newText.getId());
		if (textView != null) {
			final Clip state = this.state;
			state.updateText(newText);
			textView.updateText(newText);
		}
	}

   public final EventListener getEventListener() {
      return this.eventListener;
   }

   public final void setEventListener(final EventListener eventListener) {
      this.eventListener = eventListener;
   }
}

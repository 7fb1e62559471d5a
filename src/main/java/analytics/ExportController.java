/*
 * Coordinates exporting a clip's frames as a GIF or MP4 and saving results to shared storage.
 * export marks the controller busy and starts a GIF task or a video task, chosen by the export
 * type's category. Those tasks call back into collectFrames, applyFilter, drawOverlay,
 * drawWatermark and generateFileName. They end with onExportFinished, or with notifyMessage
 * followed by resetExporting. The listener, the overlay bitmap and a watermark bitmap cached for
 * one export are shared state, and onExportFinished drops the watermark cache. saveToMediaStore
 * then copies a finished file into the device's media collections.
 */
package analytics;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import androidx.core.content.ContextCompat;

import app.effect.BitmapHolder;
import app.effect.Clip;
import app.effect.ExportType;
import app.effect.FilterEffect;
import app.effect.PlayDirection;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.collections.IntIterator;
import org.jetbrains.anko.AnkoLogger;
import kotlin.io.FilesKt;
import org.apache.commons.io.FilenameUtils;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import org.apache.commons.lang3.RandomStringUtils;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import storage.FileHelper;
import kotlin.text.StringsKt;

import me.imgbase.imgplay.android.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.LazyKt;
import kotlin.Lazy;

public final class ExportController implements AnkoLogger {
   public static final ExportController.Companion companion = new ExportController.Companion((DefaultConstructorMarker)null);
   private final Context context;
   /**
    * The dialog is built on first use from the context and is the same instance exportVideo shows
    * and ExportCallback dismisses.
    */
   private final Lazy progressDialogLazy;
   /**
    * Set by export and cleared by onExportFinished or resetExporting; isExporting exposes it.
    */
   private boolean exporting;
   private long startTime;
   private boolean watermarkDisabled;
   /**
    * Margin scaled by the same ratio as the cached watermark and computed together with it.
    */
   private float watermarkMargin;
   /**
    * Scaled watermark cached across the frames of one export, sized from the first frame drawn;
    * onExportFinished resets it to null so the next export rescales.
    */
   private Bitmap watermarkBitmap;
   /**
    * Preview view size used to scale the watermark; while null the watermark keeps its decoded
    * resource size.
    */
   private ViewGroup.LayoutParams previewLayoutParams;
   private ExportController.ExportListener listener;
   private Bitmap overlayBitmap;
   /**
    * Created on first use as a "share" directory inside the app's internal files dir; every export
    * output is written there.
    */
   private final Lazy shareDirLazy;

   public ExportController(@NotNull Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
      this.progressDialogLazy = LazyKt.lazy(() -> new ProgressDialog(getContext()));
      this.shareDirLazy = LazyKt.lazy(() -> {
         File file = new File(getContext().getFilesDir().getPath() + File.separator + "share");
         if (!file.exists()) {
            file.mkdir();
         }
         return file;
      });
   }

   /**
    * Bit 8 in mask means videoRepeat was omitted and becomes 1; marker is ignored. The
    * three-argument export passes mask 8, so it always asks for one pass.
    */
   public static void exportWithDefaults(ExportController controller, ExportType exportType, ArrayList frameList, Clip state, int videoRepeat, int mask, Object marker) {
      if ((mask & 8) != 0) {
         videoRepeat = 1;
      }

      controller.export(exportType, frameList, state, videoRepeat);
   }

   /**
    * Static accessors let ExportCallback, GifExportTask and the dialog configurator reach private
    * members.
    */
   public static final ProgressDialog progressDialogOf(ExportController controller) {
      return controller.getProgressDialog();
   }

   public static final void resetExporting(ExportController controller) {
      controller.clearExporting();
   }

   /**
    * Ensures the export folder under the external root exists on every call, then returns the
    * helper used to resolve and copy files there.
    */
   private final FileHelper getImgPlayStorage() {
      FileHelper exStorage = new FileHelper(this.context);
      String imgPlayPath = this.getExternalRoot() + File.separator + "ImgPlay";
      if (!exStorage.exists(imgPlayPath)) {
         exStorage.createDirectory(imgPlayPath);
      }

      return exStorage;
   }

   /**
    * Above API 28 the root is the first entry of the app-specific external files dirs; at or below
    * 28 it is the helper's external storage directory.
    */
   private final String getExternalRoot() {
      String root;
      if (Build.VERSION.SDK_INT > 28) {
         File[] dirs = ContextCompat.getExternalFilesDirs(this.context, (String)null);
         Intrinsics.checkNotNullExpressionValue(dirs, "getExternalFilesDirs(...)");
         root = dirs[0].getPath();
         Intrinsics.checkNotNullExpressionValue(root, "getPath(...)");
      } else {
         root = (new FileHelper(this.context)).getExternalStorageDirectory();
         Intrinsics.checkNotNullExpressionValue(root, "getExternalStorageDirectory(...)");
      }

      return root;
   }

   private final ProgressDialog getProgressDialog() {
      return (ProgressDialog)this.progressDialogLazy.getValue();
   }

   /**
    * Maps the file extension to a MIME type; an extension with no mapping yields null and counts
    * as not video, so saveToMediaStore files it with images.
    */
   private final boolean isVideo(File file) {
      Uri uri = Uri.fromFile(file);
      Intrinsics.checkNotNullExpressionValue(uri, "fromFile(this)");
      String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
      String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
      return mimeType != null ? StringsKt.startsWith(mimeType, "video/", false) : false;
   }

   /**
    * Target of the 100 ms delayed post in exportVideo.
    */
   private static final void showProgressDialog(ExportController this$0) {
      Intrinsics.checkNotNullParameter(this$0, "this$0");
      this$0.getProgressDialog().show();
   }

   private final void clearExporting() {
      this.exporting = false;
   }

   /**
    * The scan broadcast makes the copied file visible to the media index; nothing is sent when the
    * file is missing.
    */
   private final void scanMedia(File file) {
      if (file.exists()) {
         Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
         Uri contentUri = Uri.fromFile(file);
         scanIntent.setData(contentUri);
         this.context.sendBroadcast(scanIntent);
      }

   }

   /**
    * Copies into the export folder and returns the new file, or null when the source does not
    * exist.
    */
   private final File copyToAppFolder(File file) {
      FileHelper imgPlayStorage = this.getImgPlayStorage();
      String fileName = file.getName();
      String folderPath = this.getExternalRoot() + File.separator + "ImgPlay" + File.separator;
      if (file.exists()) {
         String savePath = folderPath + fileName;
         File target = imgPlayStorage.getFile(savePath);

         // Append " copy" until the name is free
         while(target.exists()) {
            // Each round builds from the last candidate's base name: with "clip.gif" taken the
            // next try is "clip copy.gif", then "clip copy copy.gif".
            savePath = folderPath + FilenameUtils.getBaseName(target.getName()) + " copy." + FilenameUtils.getExtension(target.getName());
            target = imgPlayStorage.getFile(savePath);
         }

         imgPlayStorage.copyFile(file.getPath(), target.getPath());
         this.scanMedia(target);
         return target;
      } else {
         return null;
      }
   }

   public final void setPreviewLayoutParams(@NotNull ViewGroup.LayoutParams previewLayoutParams) {
      Intrinsics.checkNotNullParameter(previewLayoutParams, "previewLayoutParams");
      this.previewLayoutParams = previewLayoutParams;
   }

   public final void setWatermarkDisabled(boolean disabled) {
      this.watermarkDisabled = disabled;
   }

   public final void setListener(@Nullable ExportController.ExportListener listener) {
      this.listener = listener;
   }

   public final void setOverlayBitmap(@Nullable Bitmap bitmap) {
      this.overlayBitmap = bitmap;
   }

   /**
    * Scales the overlay to the frame's width, keeping its aspect ratio, and draws it at the
    * top-left. For example, a 1080-wide frame with a 540x100 overlay gives ratio 2 and a 1080x200
    * overlay. The scaled copy is recycled and the stored overlay is kept. Nothing is drawn when no
    * overlay is set.
    */
   public final void drawOverlay(@NotNull Bitmap bitmap) {
      Intrinsics.checkNotNullParameter(bitmap, "bitmap");
      Bitmap overlay = this.overlayBitmap;
      if (overlay != null) {
         Canvas canvas = new Canvas(bitmap);
         float ratio = (float)bitmap.getWidth() / (float)overlay.getWidth();
         Bitmap scaledOverlay = AppUtils.INSTANCE.scaleTo(overlay, Math.round((float)overlay.getWidth() * ratio), Math.round((float)overlay.getHeight() * ratio));
         canvas.drawBitmap(scaledOverlay, 0.0F, 0.0F, null);
         scaledOverlay.recycle();
      }

   }

   public final void drawWatermark(@NotNull Bitmap bitmap) {
      Intrinsics.checkNotNullParameter(bitmap, "bitmap");
      if (!this.watermarkDisabled) {
         // Only the first frame of an export builds the cache, so later frames reuse its size even
         // if their dimensions differ.
         if (this.watermarkBitmap == null) {
            Bitmap original = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.watermark);
            float ratio = 1.0F;
            if (this.previewLayoutParams != null) {
               // Example: a 540x960 frame and a preview width of 1080 give 0.5. The frame is
               // portrait, so the ratio is multiplied by 540/960, giving 0.28125 for both the
               // watermark and its margin.
               ratio = (float)bitmap.getWidth() / (float)this.previewLayoutParams.width;
               if (bitmap.getWidth() <= bitmap.getHeight()) {
                  ratio *= (float)bitmap.getWidth() / (float)bitmap.getHeight();
               }
            }

            Intrinsics.checkNotNull(original);
            this.watermarkBitmap = AppUtils.INSTANCE.scaleTo(original, Math.round((float)original.getWidth() * ratio), Math.round((float)original.getHeight() * ratio));
            this.watermarkMargin = this.context.getResources().getDimension(R.dimen.watermark_margin) * ratio;
         }

         Canvas canvas = new Canvas(bitmap);
         Bitmap wmBitmap = this.watermarkBitmap;
         if (wmBitmap != null) {
            // Places the watermark in the bottom-right corner, inset by the margin on both axes.
            float x = (float)bitmap.getWidth() - (float)wmBitmap.getWidth();
            float y = (float)bitmap.getHeight() - (float)wmBitmap.getHeight();
            canvas.drawBitmap(wmBitmap, x - this.watermarkMargin, y - this.watermarkMargin, null);
         }
      }

   }

   /**
    * Single-pass variant; see exportWithDefaults.
    */
   public final void export(@NotNull ExportType exportType, @NotNull ArrayList frameList, @NotNull Clip state) {
      exportWithDefaults(this, exportType, frameList, state, 0, 8, null);
   }

   public final void export(@NotNull ExportType exportType, @NotNull ArrayList frameList, @NotNull Clip state, int videoRepeat) {
      Intrinsics.checkNotNullParameter(exportType, "exportType");
      Intrinsics.checkNotNullParameter(frameList, "frameList");
      Intrinsics.checkNotNullParameter(state, "state");
      this.exporting = true;
      this.startTime = System.currentTimeMillis();
      int kind = exportType.getCategory();
      ExportType.Companion kinds = ExportType.Companion;
      // The image category runs the GIF task and the video category runs the video task; any other
      // category starts no task.
      if (kind == kinds.imageCategory()) {
         (new GifExportTask(this, frameList, state, exportType)).execute(new Void[0]);
      } else if (kind == kinds.videoCategory()) {
         (new VideoExportTask(this, frameList, state, exportType, videoRepeat)).execute(new Void[0]);
      }

   }

   @Override
   @NotNull
   public String getLoggerTag() {
      return AnkoLogger.DefaultImpls.getLoggerTag(this);
   }

   @NotNull
   public final Context getContext() {
      return this.context;
   }

   @NotNull
   public final String generateFileName(@NotNull String extension) {
      Intrinsics.checkNotNullParameter(extension, "extension");
      // Six random alphanumerics, lowercased, between "IMG_" and the extension, so ".gif" gives a
      // name of the form IMG_ plus six characters plus .gif.
      String randomString = RandomStringUtils.randomAlphanumeric(6);
      Intrinsics.checkNotNullExpressionValue(randomString, "randomAlphanumeric(...)");
      String lowerCase = randomString.toLowerCase();
      Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
      return "IMG_" + lowerCase + extension;
   }

   /**
    * Runs the source through a GPUImage filter at the given intensity and returns the rendered
    * bitmap; GifExportTask recycles the source itself afterwards.
    */
   @NotNull
   public final Bitmap applyFilter(@NotNull Bitmap source, @NotNull FilterEffect filter, float intensity) {
      Intrinsics.checkNotNullParameter(source, "source");
      Intrinsics.checkNotNullParameter(filter, "filter");
      GPUImage gpuImage = new GPUImage(this.context);
      gpuImage.setFilter(FilterFactory.INSTANCE.createFilterWithIntensity(this.context, source, filter, intensity));
      Bitmap filtered = gpuImage.getBitmapWithFilterApplied(source);
      Intrinsics.checkNotNullExpressionValue(filtered, "getBitmapWithFilterApplied(...)");
      return filtered;
   }

   @NotNull
   public final File getShareDir() {
      return (File)this.shareDirLazy.getValue();
   }

   // Orders the frames as they are played for the clip's direction
   @NotNull
   public final ArrayList collectFrames(@NotNull ArrayList frameList, @NotNull Clip state) {
      Intrinsics.checkNotNullParameter(frameList, "frameList");
      Intrinsics.checkNotNullParameter(state, "state");
      ArrayList frames = new ArrayList();
      PlayDirection animDirection = state.getDirection();
      int startFrame = state.getStartFrame();
      int endFrame = state.getEndFrame();
      // Forward and both boomerang modes walk startFrame to endFrame inclusive. Every index must
      // exist in frameList, or get throws.
      if (animDirection == PlayDirection.FORWARD || animDirection == PlayDirection.BOOMERANG || animDirection == PlayDirection.BOOMERANG_RESERVED) {
         Iterator forward = (new IntRange(startFrame, endFrame)).iterator();

         while(forward.hasNext()) {
            int i = ((IntIterator)forward).nextInt();
            frames.add(((BitmapHolder)frameList.get(i)).getBitmap());
         }
      }

      // Backward walks endFrame down to startFrame inclusive.
      if (animDirection == PlayDirection.BACKWARD) {
         Iterator backward = RangesKt.downTo(endFrame, startFrame).iterator();

         while(backward.hasNext()) {
            int i = ((IntIterator)backward).nextInt();
            frames.add(((BitmapHolder)frameList.get(i)).getBitmap());
         }
      }

      // The return leg of the boomerang skips both ends so they are not shown twice. Start 0 and
      // end 3 give 0,1,2,3,2,1. With start equal to end the return range is empty and one frame
      // results. Any direction outside these four yields an empty list.
      if (animDirection == PlayDirection.BOOMERANG || animDirection == PlayDirection.BOOMERANG_RESERVED) {
         endFrame--;
         startFrame++;
         Iterator back = RangesKt.downTo(endFrame, startFrame).iterator();

         while(back.hasNext()) {
            int i = ((IntIterator)back).nextInt();
            frames.add(((BitmapHolder)frameList.get(i)).getBitmap());
         }
      }

      return frames;
   }

   @Nullable
   public final ExportController.ExportListener getListener() {
      return this.listener;
   }

   public final boolean isExporting() {
      return this.exporting;
   }

   /**
    * The message is dropped when no listener is set.
    */
   public final void notifyMessage(@NotNull String message) {
      Intrinsics.checkNotNullParameter(message, "message");
      ExportController.ExportListener currentListener = this.listener;
      if (currentListener != null) {
         currentListener.onMessage(message);
      }

   }

   /**
    * The flag is cleared before the listener runs, so isExporting already reads false inside
    * onFinished.
    */
   public final void onExportFinished(@NotNull File file) {
      Intrinsics.checkNotNullParameter(file, "file");
      this.exporting = false;
      ExportController.ExportListener currentListener = this.listener;
      if (currentListener != null) {
         currentListener.onFinished(file);
      }

      this.watermarkBitmap = null;
   }

   /**
    * Shows a non-cancelable saving dialog after a 100 ms post, then encodes frameListFile into a
    * new MP4 in the share dir. ExportCallback deletes frameListFile on success and dismisses the
    * dialog when done.
    */
   public final void exportVideo(File frameListFile, int fps, int repeat) {
      this.getProgressDialog().setMessage(this.context.getString(R.string.saving));
      this.getProgressDialog().setCancelable(false);
      this.getProgressDialog().setCanceledOnTouchOutside(false);
      AppUtils.INSTANCE.postDelayed(() -> showProgressDialog(this), 100L);
      VideoExporter videoExporter = new VideoExporter(this.context);
      File outFile = new File(this.getShareDir(), this.generateFileName(".mp4"));
      videoExporter.setCallback(new ExportCallback(frameListFile, this, outFile));
      // A repeat of 1 uses the plain export; any other count goes to exportRepeated.
      if (repeat == 1) {
         videoExporter.export(frameListFile, outFile, fps);
      } else {
         videoExporter.exportRepeated(frameListFile, outFile, fps, repeat);
      }

   }

   /**
    * Publishes a finished file where the gallery can see it and returns its Uri, or null if
    * nothing was created.
    */
   @Nullable
   public final Uri saveToMediaStore(@NotNull File sourceFile) {
      try {
         Intrinsics.checkNotNullParameter(sourceFile, "sourceFile");
         int sdkInt = Build.VERSION.SDK_INT;
         // At or below API 28 the file is copied into the export folder and a file Uri is
         // returned, or null when the source is missing.
         if (sdkInt <= 28) {
            File copiedFile = this.copyToAppFolder(sourceFile);
            return copiedFile != null ? Uri.fromFile(copiedFile) : null;
         } else {
            ContentResolver contentResolver = this.context.getContentResolver();
            Uri collection = null;
            // Video files go to the video collection and everything else to the images collection.
            boolean video = this.isVideo(sourceFile);
            if (sdkInt > 28) {
               if (video) {
                  collection = MediaStore.Video.Media.getContentUri("external_primary");
               } else {
                  collection = MediaStore.Images.Media.getContentUri("external_primary");
               }
            } else if (video) {
               collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else {
               collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            }

            ContentValues values = new ContentValues();
            // Only the display name column is set on the new row.
            values.put("_display_name", sourceFile.getName());
            Uri resultUri = contentResolver.insert(collection, values);
            if (resultUri != null) {
               // The whole file is read into memory and written in one call, and the finally block
               // closes the stream even if the write fails. If the stream cannot be opened, no
               // bytes are copied.
               OutputStream outputStream = contentResolver.openOutputStream(resultUri);
               if (outputStream != null) {
                  try {
                     byte[] bytes = FilesKt.readBytes(sourceFile);
                     outputStream.write(bytes);
                  } finally {
                     outputStream.close();
                  }
               }
            }

            // The row's Uri is returned even when no stream could be opened; it is null only when
            // insert returned null.
            return resultUri;
         }
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // The cast is erased at runtime, so the original throwable is thrown unchanged. This lets
      // checked exceptions from file and resolver calls escape without a throws clause.
      throw (T) thrown;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker constructorMarker) {
         this();
      }
   }

   /**
    * Export callbacks: onProgress gets percentages from the GIF task, onFinished gets the output
    * file, onCancel fires from the GIF dialog, and onMessage carries error text.
    */
   public interface ExportListener {
       void onProgress(int progress);

       void onFinished(@NotNull File file);

       void onCancel();

       void onMessage(@NotNull String message);
   }
}

/*
 * Background task that renders a clip's frames into a GIF in the share dir. encodeGif runs off the
 * UI thread and orders frames with collectFrames. Each frame is rotated, scaled, flattened on
 * black, filtered, overlaid and watermarked, then fed to one of two encoders while a running count
 * is published. updateProgress pushes that count to the dialog and the listener. The result code
 * 200 or 500 reaches finishTask, which reports to the controller. The dialog and output file are
 * lazy, so every step shares one file name.
 */
package analytics;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.firebase.perf.metrics.Trace;
import com.waynejo.androidndkgif.GifEncoder;

import app.effect.Clip;
import app.effect.Dimensions;
import app.effect.ExportType;
import app.effect.Resolution;

import kotlin.jvm.internal.Intrinsics;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Iterator;

import me.imgbase.imgplay.android.ApplicationLoader;
import me.imgbase.imgplay.android.R;

import org.jetbrains.annotations.NotNull;

import kotlin.LazyKt;
import kotlin.Lazy;

import org.jetbrains.anko.AnkoLogger;
import org.jetbrains.anko.DialogsKt;
import kotlin.io.FilesKt;
import com.google.firebase.perf.FirebasePerformance;

public final class GifExportTask extends AsyncTask implements AnkoLogger {
   private final ArrayList frameList;
   private final Clip state;
   private int progress;
   private final ExportType exportType;
   /**
    * Built on first use in onPreExecute; ProgressDialogConfigurator sets its maximum, buttons and
    * cancel handling.
    */
   private final Lazy progressDialogLazy;
   private final ExportController controller;
   /**
    * The cached name keeps one path for writing, for deleting on cancel and for reporting in
    * finishTask.
    */
   private final Lazy outputFileLazy;

   public GifExportTask(@NotNull ExportController controller, @NotNull ArrayList frameList, @NotNull Clip state, @NotNull ExportType exportType) {
      Intrinsics.checkNotNullParameter(controller, "controller");
      Intrinsics.checkNotNullParameter(frameList, "frameList");
      Intrinsics.checkNotNullParameter(state, "state");
      Intrinsics.checkNotNullParameter(exportType, "exportType");
      this.controller = controller;
      this.frameList = frameList;
      this.state = state;
      this.exportType = exportType;
      this.progressDialogLazy = LazyKt.lazy(() -> DialogsKt.progressDialog(this.controller.getContext(), this.controller.getContext().getString(R.string.saving), null, new ProgressDialogConfigurator(this)));
      this.outputFileLazy = LazyKt.lazy(() -> new File(this.controller.getShareDir(), this.controller.generateFileName(".gif")));
   }

   @Override
   protected void onPreExecute() {
      // The count is reset before the dialog is first built, so the configurator reads 0 as the
      // starting progress.
      this.progress = 0;
      this.getProgressDialog().show();
   }

   @Override
   public void onProgressUpdate(Object[] values) {
      this.updateProgress((Integer[])values);
   }

   /**
    * AsyncTask delivers a result here only when the task was not cancelled, so a cancelled export
    * never reaches finishTask.
    */
   @Override
   public void onPostExecute(Object result) {
      this.finishTask(((Number)result).intValue());
   }

   @Override
   public Object doInBackground(Object[] params) {
      return this.encodeGif((Void[])params);
   }

   /**
    * Accessors used by ProgressDialogConfigurator.
    */
   public static final ExportController controllerOf(GifExportTask task) {
      return task.controller;
   }

   public static final int progressOf(GifExportTask task) {
      return task.progress;
   }

   public static final Clip stateOf(GifExportTask task) {
      return task.state;
   }

   private final File getOutputFile() {
      return (File)this.outputFileLazy.getValue();
   }

   private final ProgressDialog getProgressDialog() {
      return (ProgressDialog)this.progressDialogLazy.getValue();
   }

   protected Integer encodeGif(@NotNull Void... params) {
      try {
         Trace trace = FirebasePerformance.startTrace("GifMakeTask");
         Intrinsics.checkNotNullParameter(params, "params");
         ArrayList frames = this.controller.collectFrames(this.frameList, this.state);
         GifFrameWriter gifFrameWriter = new GifFrameWriter();
         GifEncoder.EncodingType type = GifEncoder.EncodingType.ENCODING_TYPE_SIMPLE_FAST;
         GifEncoder encoder = null;
         // Types other than GIF_HIGH use GifEncoder with SIMPLE_FAST. GIF_HIGH uses the in-memory
         // gifFrameWriter (encoder stays null), except that more than 50 frames with a version
         // code under 2015 switches to GifEncoder with FAST.
         if (this.exportType != ExportType.GIF_HIGH) {
            encoder = new GifEncoder();
         } else if (frames.size() > 50 && ApplicationLoader.Companion.getVersionCode() < 2015) {
            encoder = new GifEncoder();
            type = GifEncoder.EncodingType.ENCODING_TYPE_FAST;
         }

         int originWidth = this.state.getSize().getWidth();
         int originHeight = this.state.getSize().getHeight();
         int maxWidth = Resolution.GIF_HIGH.getWidth();
         int maxHeight = Resolution.GIF_HIGH.getHeight();
         // Medium divides the clip size by 1.5 and low by 3, while high keeps it. Each result is
         // then fitted into its Resolution box when larger. For example, medium turns 1080x1920
         // into 720x1280 before the box check.
         float reductionRatio = 1.0F;
         int modWidth = originWidth;
         int modHeight = originHeight;
         if (this.exportType == ExportType.GIF_MEDIUM) {
            reductionRatio = 1.5F;
            maxWidth = Resolution.GIF_MEDIUM.getWidth();
            maxHeight = Resolution.GIF_MEDIUM.getHeight();
         } else if (this.exportType == ExportType.GIF_LOW) {
            reductionRatio = 3.0F;
            maxWidth = Resolution.GIF_LOW.getWidth();
            maxHeight = Resolution.GIF_LOW.getHeight();
         }

         modWidth = Math.round((float)modWidth / reductionRatio);
         modHeight = Math.round((float)modHeight / reductionRatio);
         if (modWidth > maxWidth || modHeight > maxHeight) {
            Dimensions size = AppUtils.INSTANCE.computeFitSize(modWidth, modHeight, maxWidth, maxHeight);
            modWidth = size.getWidth();
            modHeight = size.getHeight();
         }

         // If either side is under 150, the size is scaled against a 150x150 box with scaleToFit.
         if (modWidth < 150 || modHeight < 150) {
            Dimensions minSize = new Dimensions(150, 150);
            Dimensions size = (new Dimensions(modWidth, modHeight)).scaleToFit(minSize);
            modWidth = size.getWidth();
            modHeight = size.getHeight();
         }

         try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Only the gifFrameWriter path forces even sides, for example 301x151 becomes 300x150;
            // GifEncoder gets the size as computed.
            if (encoder == null) {
               gifFrameWriter.start(outputStream);
               gifFrameWriter.setRepeat(0);
               gifFrameWriter.setFrameRate(this.state.getFps());
               gifFrameWriter.setQuality(5);
               // Keep both sides even
               if (modWidth % 2 == 1) {
                  modWidth = modWidth - 1;
               }

               if (modHeight % 2 == 1) {
                  modHeight = modHeight - 1;
               }
            } else {
               // GifEncoder writes straight to the output path, while the writer path buffers the
               // whole GIF in outputStream.
               encoder.init(modWidth, modHeight, this.getOutputFile().getPath(), type);
            }

            Iterator fragments = frames.iterator();

            while(fragments.hasNext()) {
               Bitmap fragment = (Bitmap)fragments.next();
               Bitmap rotatedBitmap = AppUtils.INSTANCE.rotateBitmap(fragment, this.state);
               Bitmap scaledBitmap = AppUtils.INSTANCE.scaleTo(rotatedBitmap, modWidth, modHeight);
               // rotateBitmap hands back the frame itself when there is nothing to rotate or crop
               if (rotatedBitmap != fragment) rotatedBitmap.recycle();
               Bitmap flatBitmap = AppUtils.INSTANCE.flattenOnBlack(scaledBitmap, Bitmap.Config.ARGB_8888);
               scaledBitmap.recycle();
               Bitmap gifBitmap = this.controller.applyFilter(flatBitmap, this.state.getFilter(), this.state.getFilterIntensity());
               flatBitmap.recycle();
               this.controller.drawOverlay(gifBitmap);
               this.controller.drawWatermark(gifBitmap);
               if (encoder == null) {
                  gifFrameWriter.addFrame(gifBitmap);
               } else {
                  encoder.encodeFrame(gifBitmap, this.state.getFrameDuration());
               }

               gifBitmap.recycle();
               // The count is published after each encoded frame. Cancellation is checked only
               // afterwards, so the frame in progress is always finished.
               this.publishProgress(new Integer[]{++this.progress});
               if (this.isCancelled()) {
                  break;
               }
            }

            // The writer's buffer reaches the file only here, at the end; GifEncoder is closed to
            // complete the file it has been writing.
            if (encoder == null) {
               gifFrameWriter.finish();
               File outputFile = this.getOutputFile();
               byte[] bytes = outputStream.toByteArray();
               Intrinsics.checkNotNullExpressionValue(bytes, "toByteArray(...)");
               FilesKt.writeBytes(outputFile, bytes);
            } else {
               encoder.close();
            }

            outputStream.close();
            // The file is already written at this point, so a cancelled export deletes it.
            if (this.isCancelled()) {
               this.getOutputFile().delete();
            }
         } catch (FileNotFoundException e) {
            // Only FileNotFoundException maps to 500; any other throwable is rethrown and ends the
            // task with an exception.
            e.printStackTrace();
            Integer failure = 500;
            trace.stop();
            return failure;
         }

         Integer success = 200;
         trace.stop();
         return success;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   /**
    * Dismisses the dialog. Result 200 reports the file, which also clears the exporting flag.
    * Result 500 shows an error and clears the flag. Any other value only dismisses.
    */
   protected void finishTask(int result) {
      this.getProgressDialog().dismiss();
      switch(result) {
      case 200:
         this.controller.onExportFinished(this.getOutputFile());
         break;
      default:
         if (result == 500) {
            ExportController exportController = this.controller;
            String message = this.controller.getContext().getString(R.string.error_make_gif);
            Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
            exportController.notifyMessage(message);
            ExportController.resetExporting(exportController);
         }
      }

   }

   @Override
   @NotNull
   public String getLoggerTag() {
      return AnkoLogger.DefaultImpls.getLoggerTag(this);
   }

   /**
    * Sets the dialog to the frame count and reports it to the listener as a percentage of the
    * dialog's maximum, which the configurator set to the clip's output frame count.
    */
   protected void updateProgress(@NotNull Integer... values) {
      Intrinsics.checkNotNullParameter(values, "values");
      Integer progress = values[0];
      if (progress != null) {
         this.getProgressDialog().setProgress(progress);
         ExportController.ExportListener listener = this.controller.getListener();
         if (listener != null) {
            listener.onProgress(AppUtils.INSTANCE.percent(this.getProgressDialog().getMax(), progress));
         }
      }

   }

   // Rethrows any throwable without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // Same erased-cast rethrow as in ExportController.
      throw (T) thrown;
   }
}

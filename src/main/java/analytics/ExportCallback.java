/*
 * Receives the video exporter's outcome for one export and routes it back to the controller. On
 * success it removes the temporary input file and reports the output file. Completion closes the
 * shared progress dialog, and failure shows an error message and clears the exporting flag.
 */
package analytics;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;

import me.imgbase.imgplay.android.R;

public final class ExportCallback implements VideoExporter.Callback {
   final File videoFileTemp;
   final ExportController controller;
   final File outFile;

   ExportCallback(File videoFileTemp, ExportController controller, File outFile) {
      this.videoFileTemp = videoFileTemp;
      this.controller = controller;
      this.outFile = outFile;
   }

   @Override
   public void onSuccess() {
      if (this.videoFileTemp != null && this.videoFileTemp.exists()) {
         this.videoFileTemp.delete();
      }

      this.controller.onExportFinished(this.outFile);
   }

   @Override
   public void onDone() {
      ExportController.progressDialogOf(this.controller).dismiss();
   }

   @Override
   public void onError() {
      // Failure does not go through onExportFinished, so the listener gets no onFinished call and
      // the controller keeps its cached watermark.
      ExportController exportController = this.controller;
      String message = exportController.getContext().getString(R.string.error_occurred);
      Intrinsics.checkNotNullExpressionValue(message, "getString(...)");
      exportController.notifyMessage(message);
      ExportController.resetExporting(this.controller);
   }
}

/*
 * Configures the GIF task's progress dialog when it is created. It can be cancelled by back or by
 * a Cancel button, but not by touching outside. Its maximum is the clip's output frame count and
 * its progress starts at the task's current count, with no number text. Every cancel path ends in
 * cancelExport.
 */
package analytics;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import me.imgbase.imgplay.android.R;

import org.jetbrains.annotations.NotNull;

import kotlin.Unit;

final class ProgressDialogConfigurator extends Lambda implements Function1 {
   final GifExportTask task;

   ProgressDialogConfigurator(GifExportTask task) {
      super(1);
      this.task = task;
   }

   /**
    * The button only cancels the dialog; the export teardown runs from the cancel listener.
    */
   private static final void cancelDialog(DialogInterface dialog, int which) {
      dialog.cancel();
   }

   /**
    * Cancels the task with interruption, clears the controller's exporting flag and tells the
    * listener onCancel.
    */
   private static final void cancelExport(GifExportTask task, DialogInterface dialog) {
      Intrinsics.checkNotNullParameter(task, "task");
      task.cancel(true);
      ExportController.resetExporting(GifExportTask.controllerOf(task));
      ExportController.ExportListener listener = GifExportTask.controllerOf(task).getListener();
      if (listener != null) {
         listener.onCancel();
      }

   }

   @Override
   public Object invoke(Object dialog) {
      this.invoke((ProgressDialog)dialog);
      return Unit.INSTANCE;
   }

   public final void invoke(@NotNull ProgressDialog progressDialog) {
      Intrinsics.checkNotNullParameter(progressDialog, "$this$progressDialog");
      progressDialog.setCancelable(true);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.setMax(GifExportTask.stateOf(this.task).getOutputFrameCount());
      progressDialog.setProgress(GifExportTask.progressOf(this.task));
      progressDialog.setProgressNumberFormat("");
      progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, progressDialog.getContext().getString(R.string.cancel), (dialog, which) -> cancelDialog(dialog, which));
      progressDialog.setOnCancelListener(dialog -> cancelExport(this.task, dialog));
   }
}

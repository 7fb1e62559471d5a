/*
 * Bridges the dialog's Java listener interface to a Kotlin function: each selected ExportType is
 * passed straight to the stored Function1, and its return value is ignored.
 */
package textsticker;

import app.effect.ExportType;

import kotlin.jvm.functions.Function1;

public final class ExportTypeListenerAdapter implements ExportTypeDialog.OnExportTypeSelectedListener {

    @Override
    public void onExportTypeSelected(ExportType exportType) {
        listener.invoke(exportType);
    }

    ExportTypeListenerAdapter(Function1 listener) {
        this.listener = listener;
    }

    final Function1 listener;
}

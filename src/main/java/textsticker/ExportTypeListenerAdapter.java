package textsticker;

import app.effect.ExportType;

import kotlin.jvm.functions.Function1;

/**
 * Forwards the selected export type to the wrapped Function1.
 */
public final class ExportTypeListenerAdapter implements ExportTypeDialog.OnExportTypeSelectedListener {

    @Override
    public void onExportTypeSelected(ExportType p0) {
        listener.invoke(p0);
    }

    ExportTypeListenerAdapter(Function1 listener) {
        this.listener = listener;
    }

    final Function1 listener;
}

/*
 * Bottom-sheet list that lets the user choose an ExportType and reports the choice through a
 * listener. The constructor inflates the layout and fills the list with every type. setShareAction
 * narrows the list to video types for Instagram and shows an extra message. Tapping a row
 * dismisses the sheet and then passes the matching item to the listener, which setListener builds
 * by wrapping a Kotlin function in ExportTypeListenerAdapter.
 */
package textsticker;

import kotlin.collections.CollectionsKt;

import app.databinding.ExportTypeDialogBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.effect.ExportType;

import app.effect.ShareTarget;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;

import me.imgbase.imgplay.android.R;

public final class ExportTypeDialog extends BottomSheetDialog implements AdapterView.OnItemClickListener {

    private final ExportType[] allExportTypes = {
            ExportType.GIF_LOW,
            ExportType.GIF_MEDIUM,
            ExportType.GIF_HIGH,
            ExportType.VIDEO_LOW,
            ExportType.VIDEO_HIGH
    };

    private final ExportType[] videoExportTypes = {
            ExportType.VIDEO_LOW,
            ExportType.VIDEO_HIGH
    };

    /**
     * Backing list for the adapter, shared by updateItems and onItemClick. Each row shows its
     * ExportType's toString text, and a row position indexes directly into this list.
     */
    private final ArrayList items = new ArrayList();
    private OnExportTypeSelectedListener listener;

    public ExportTypeDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        ExportTypeDialogBinding binding = ExportTypeDialogBinding.inflate(LayoutInflater.from(getContext()));
        // Kept in a field because setShareAction later needs it to set the filter text; the
        // constructor calls initView, so it is set before setShareAction can be called.
        this.binding = binding;
        setContentView(binding.getRoot());

        updateItems(null);

        ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.item_export_type_dialog, items);
        binding.listView.setAdapter(adapter);
        binding.listView.setOnItemClickListener(this);
    }

    private void updateItems(ShareTarget shareAction) {
        items.clear();

        // Only INSTAGRAM narrows the list to the two video types; null, which initView passes, and
        // every other target get all five.
        if (shareAction == ShareTarget.INSTAGRAM) {
            CollectionsKt.addAll(items, videoExportTypes);
        } else {
            CollectionsKt.addAll(items, allExportTypes);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        dismiss();

        if (listener != null) {
            listener.onExportTypeSelected((ExportType) items.get(position));
        }
    }

    public final void setListener(Function1<? super ExportType, kotlin.Unit> listener) {
        this.listener = new ExportTypeListenerAdapter(listener);
    }

    public final void setShareAction(ShareTarget shareAction) {
        if (shareAction == ShareTarget.INSTAGRAM) {
            binding.setFilterText(getContext().getString(R.string.instagram_share_message));
        }

        updateItems(shareAction);
    }

    private ExportTypeDialogBinding binding;

    public static interface OnExportTypeSelectedListener {
        void onExportTypeSelected(ExportType exportType);
    }
}

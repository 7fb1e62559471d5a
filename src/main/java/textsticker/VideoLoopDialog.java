/*
 * Bottom-sheet list for choosing how many times a video loops. The list starts empty.
 * populateItems fills it with one LoopItem for each of the counts 1, 2, 3 and 5, and labels each
 * with a plural string built from the count and the given frameCount. Tapping a row dismisses the
 * sheet and passes that item's count to the listener set through setListener.
 */
package textsticker;

import app.databinding.VideoLoopDialogBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.functions.Function1;

import java.util.ArrayList;
import java.util.List;

import me.imgbase.imgplay.android.R;

public final class VideoLoopDialog extends BottomSheetDialog implements AdapterView.OnItemClickListener {

    private final int[] loopCounts = {1, 2, 3, 5};
    /**
     * Backing list for the adapter. Each row shows its LoopItem's toString, which returns the
     * prebuilt label.
     */
    private final List items = new ArrayList();
    private OnLoopSelectedListener listener;

    public VideoLoopDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        VideoLoopDialogBinding binding = VideoLoopDialogBinding.inflate(LayoutInflater.from(getContext()));
        Intrinsics.checkNotNullExpressionValue(binding, "inflate(...)");

        setContentView(binding.getRoot());

        ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.item_video_loop_dialog, items);
        binding.listView.setAdapter(adapter);
        binding.listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        dismiss();

        // position indexes directly into items, which the adapter displays in the same order.
        LoopItem loopItem = (LoopItem) items.get(position);

        if (listener != null) {
            listener.onLoopSelected(loopItem.getCount());
        }
    }

    public final void populateItems(int frameCount) {
        // Clearing first means repeated calls replace the four items instead of appending more.
        items.clear();

        for (int count : loopCounts) {
            Context context = getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");

            items.add(new LoopItem(count, frameCount, context));
        }
    }

    public final void setListener(Function1<? super Integer, kotlin.Unit> listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.listener = new LoopListenerAdapter(listener);
    }

    public static interface OnLoopSelectedListener {
        void onLoopSelected(int loopCount);
    }

    private final class LoopItem {

        public LoopItem(int count, int frameCount, Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            this.count = count;
            // The count selects the plural form and is also the first format argument. The second
            // argument is frameCount times count times 0.001; for example, frameCount 1500 and
            // count 3 give 4.5.
            label = context.getResources().getQuantityString(
                    R.plurals.video_loop_count, this.count, this.count, Float.valueOf(((float) frameCount) * count * 0.001f));
            Intrinsics.checkNotNullExpressionValue(label, "getQuantityString(...)");
        }

        public final int getCount() {
            return count;
        }

        @Override
        public String toString() {
            return label;
        }

        private int count;
        private String label;
    }
}

/*
 * Feeds a RecyclerView with one fixed leading row followed by one row per MediaFile from the list
 * passed to the constructor. Position 0 is inflated from CameraSelectItemBinding and bound only to
 * the listener. Every later position is inflated from ItemBinding and bound to the media file at
 * position minus headerCount. The list is kept by reference and shared with getItems. updateItems
 * changes it without notifying, while refreshItems and onItemRemoved tell the RecyclerView which
 * rows to redraw.
 */
package adapter;

import app.databinding.CameraSelectItemBinding;
import app.databinding.ItemBinding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.effect.MediaFile;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class ShareItemAdapter extends RecyclerView.Adapter {

    private final ShareEventListener eventListener;

    private final LayoutInflater inflater;

    /**
     * This is the same list object the constructor received, not a copy. List index equals adapter
     * position minus headerCount.
     */
    private final ArrayList items;

    private final int footerViewType = 1;

    /**
     * This field is never assigned in this class, so it stays 0. Because that differs from
     * footerViewType, every position after the first gets an ItemHolder.
     */
    private int itemViewType;

    private final int headerCount = 1;

    public ShareItemAdapter(Context context, ArrayList arrayList, ShareEventListener shareEventListener) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(arrayList, "arrayList");
        Intrinsics.checkNotNullParameter(shareEventListener, "eventListener");
        items = arrayList;
        eventListener = shareEventListener;
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        Intrinsics.checkNotNullExpressionValue(layoutInflater, "from(...)");
        inflater = layoutInflater;
    }

    @Override
    public int getItemCount() {
        // The extra row is position 0, so an empty list still shows that single leading row.
        return items.size() + headerCount;
    }

    @Override
    public int getItemViewType(int i) {
        // Only position 0 gets footerViewType (1), and onCreateViewHolder switches on this value
        // to pick the layout.
        return i == 0 ? footerViewType : itemViewType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FooterHolder footerHolder;
        Intrinsics.checkNotNullParameter(viewHolder, "holder");
        // RecyclerView reports -1 for a holder no longer tied to a position, and such a holder is
        // left unbound.
        if (viewHolder.getAdapterPosition() == -1) {
            return;
        }
        if (viewHolder instanceof ItemHolder) {
            ItemHolder itemHolder = (ItemHolder) viewHolder;
            // The holder's current adapter position, not the passed index, picks the item, so
            // position 3 maps to list index 2. An index outside the list binds nothing.
            int k = itemHolder.getAdapterPosition() - headerCount;
            if (k >= 0 && k < items.size()) {
                Object obj = items.get(k);
                Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
                itemHolder.bind((MediaFile) obj, eventListener, k);
                return;
            }
            return;
        }
        if (viewHolder instanceof FooterHolder) {
            footerHolder = (FooterHolder) viewHolder;
        } else {
            footerHolder = null;
        }
        if (footerHolder != null) {
            footerHolder.bind(eventListener);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        if (i == footerViewType) {
            CameraSelectItemBinding cameraSelectItemBinding = CameraSelectItemBinding.inflate(inflater, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(cameraSelectItemBinding, "inflate(...)");
            holder = new FooterHolder(cameraSelectItemBinding);
        } else {
            ItemBinding itemBinding = ItemBinding.inflate(inflater, viewGroup, false);
            Intrinsics.checkNotNullExpressionValue(itemBinding, "inflate(...)");
            holder = new ItemHolder(itemBinding);
        }
        return holder;
    }

    public final void refreshItems() {
        // This redraws the item rows but not the leading row: with 4 items it notifies positions 1
        // through 4.
        notifyItemRangeChanged(headerCount, items.size());
    }

    public final void release() {
    }

    public final void updateItems(ArrayList arrayList) {
        boolean sameItems;
        if (arrayList != null) {
            // The lists count as equal only when their sizes match and every index holds the same
            // media store id. A null argument leaves the list untouched.
            if (arrayList.size() == items.size()) {
                sameItems = true;
            } else {
                sameItems = false;
            }
            if (sameItems) {
                int i = 0;
                for (Object next : items) {
                    int nextIndex = i + 1;
                    // This guards against an int counter that has wrapped negative.
                    if (i < 0) {
                        CollectionsKt.throwIndexOverflow();
                    }
                    // A mismatch marks the lists as different, but the loop keeps running. For ids
                    // [5,7] against [5,9], index 1 clears sameItems and the whole list is
                    // replaced.
                    if (((MediaFile) next).getMediaStoreId() != ((MediaFile) arrayList.get(i)).getMediaStoreId()) {
                        sameItems = false;
                    }
                    i = nextIndex;
                }
            }
            // replace the contents only when the new list differs
            if (!sameItems) {
                items.clear();
                items.addAll(arrayList);
            }
        }
    }

    /**
     * This returns the live backing list, so edits made through it change what the adapter shows,
     * with no notification.
     */
    public final ArrayList<MediaFile> getItems() {
        return items;
    }

    public final void onItemRemoved(int i) {
        // Adding the leading row turns a list index into an adapter position, so index 2 notifies
        // position 3 as changed.
        notifyItemChanged(i + headerCount);
    }

    public interface ShareEventListener {
        void onItemClicked(int i);

        void onFooterClicked();

        void onCancelClicked();
    }

    private final class ItemHolder extends RecyclerView.ViewHolder {

        private ItemBinding binding;

        public ItemHolder(ItemBinding binding) {
            super(binding.getRoot());
            Intrinsics.checkNotNullParameter(binding, "binding");
            this.binding = binding;
        }

        public final void bind(MediaFile mediaFile, ShareEventListener shareEventListener, int i) {
            Intrinsics.checkNotNullParameter(shareEventListener, "eventListener");
            // With a null media file, the row keeps its earlier binding. Otherwise
            // executePendingBindings applies the new values immediately.
            if (mediaFile != null) {
                binding.setItem(mediaFile);
                binding.setListener(shareEventListener);
                binding.setPosition(i);
                binding.executePendingBindings();
            }
        }
    }

    private final class FooterHolder extends RecyclerView.ViewHolder {

        private CameraSelectItemBinding binding;

        public FooterHolder(CameraSelectItemBinding cameraSelectItemBinding) {
            super(cameraSelectItemBinding.getRoot());
            Intrinsics.checkNotNullParameter(cameraSelectItemBinding, "binding");
            binding = cameraSelectItemBinding;
        }

        public final void bind(ShareEventListener shareEventListener) {
            Intrinsics.checkNotNullParameter(shareEventListener, "eventListener");
            binding.setListener(shareEventListener);
        }
    }
}

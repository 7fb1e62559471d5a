/*
 * Feeds a RecyclerView from a list of FilterEffect objects, one data-bound row per entry.
 * onBindViewHolder hands each row the click callback, its own position, the filter and a flag that
 * isLocked computes from the current unlock level. The layout's binding expressions decide what to
 * show and report taps by position. The unlock level starts at FREE and changes only through
 * setUnlockType, and rows show a new level the next time they are bound.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.databinding.FilterItemBinding;
import app.effect.FilterEffect;

/**
 * The rows of the filter list (item_filter): each filter's thumbnail and label, the chosen one
 * highlighted, and a lock on the filters that the user's unlock level does not open yet.
 */
public final class FilterSelectorAdapter extends RecyclerView.Adapter<FilterSelectorAdapter.ViewHolder> {

    /** Told the position of a tapped row. */
    public interface FilterClickCallback {
        void onFilterClicked(int position);
    }

    static final class ViewHolder extends RecyclerView.ViewHolder {
        final FilterItemBinding binding;

        ViewHolder(FilterItemBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    private final LayoutInflater inflater;
    /**
     * A raw list; each element is cast to FilterEffect at bind time, so any other element type
     * fails there with a ClassCastException.
     */
    private final ArrayList filters;
    private final FilterClickCallback callback;
    private FilterEffect.FilterAccessLevel unlockType = FilterEffect.FilterAccessLevel.FREE;

    public FilterSelectorAdapter(Context context, ArrayList filters, FilterClickCallback callback) {
        this.inflater = LayoutInflater.from(context);
        this.filters = filters;
        this.callback = callback;
    }

    public void setUnlockType(FilterEffect.FilterAccessLevel unlockType) {
        this.unlockType = unlockType;
    }

    /** The same rules as the click handler (FilterItemClickListener) follows. */
    private boolean isLocked(FilterEffect filter) {
        // Each level tests different flags. Under FOLLOW, a filter that is available and does not
        // require a follow counts as locked, while one that requires a follow does not. Levels
        // outside the three cases lock nothing.
        switch (unlockType) {
            case FREE:
                return filter.requiresFollow() || filter.requiresReview() || filter.isAvailable();
            case REVIEW:
                return filter.isAvailable();
            case FOLLOW:
                return filter.isAvailable() && !filter.requiresFollow();
            default:
                return false;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(FilterItemBinding.inflate(inflater, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        FilterEffect filter = (FilterEffect) filters.get(position);
        holder.binding.setItem(callback);
        holder.binding.setPosition(position);
        holder.binding.setFilter(filter);
        // The lock flag reaches the layout through the binding's selected variable.
        holder.binding.setSelected(isLocked(filter));
        // Applies the bound values at once rather than on the next frame, so a recycled row never
        // briefly shows the filter it held before.
        holder.binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }
}

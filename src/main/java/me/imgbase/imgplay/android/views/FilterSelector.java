/*
 * Shows a horizontal strip of image filters, built from a fixed list of FilterEffect values with
 * ORIGINAL first, through a lazily built binding and adapter. Setup attaches the adapter, flags
 * every filter when a given app package is installed, and restores the unlock level from shared
 * preferences. Selecting a filter marks it, tells the listener and refreshes the list. The follow
 * and review dialogs save a preference flag and raise the unlock level one second later.
 * Thumbnails are rendered off the UI thread from one bitmap, and each finished one refreshes its
 * own row through ThumbnailUpdate.
 */
package me.imgbase.imgplay.android.views;

import app.databinding.FilterLayoutBinding;
import app.effect.FilterEffect;
import adapter.FilterSelectorAdapter;
import analytics.AppUtils;
import analytics.FilterFactory;
import org.jetbrains.anko.AnkoAsyncContext;
import org.jetbrains.anko.AnkoLogger;
import org.jetbrains.anko.AsyncKt;
import kotlin.jvm.functions.Function1;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import kotlin.Lazy;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;

import me.imgbase.imgplay.android.R;

/*
 * View for choosing a filter to apply to an image
 */
public final class FilterSelector extends FrameLayout implements AnkoLogger {

	/**
	 * Built on the first getBinding call, so the constructor's setupViews is what first creates
	 * it.
	 */
	private final Lazy binding = kotlin.LazyKt.lazy(new FilterBindingFactory(this));
	/**
	 * List order is the adapter order. Index 0 must stay ORIGINAL, because resetToOriginal and the
	 * thumbnail positions sent to ThumbnailUpdate rely on these indexes.
	 */
	private final ArrayList filters = CollectionsKt.arrayListOf(FilterEffect.ORIGINAL, FilterEffect.BT1, FilterEffect.BT2, FilterEffect.BT3, FilterEffect.BT4, FilterEffect.BT5, FilterEffect.BT6, FilterEffect.HW1, FilterEffect.HW2, FilterEffect.HW3, FilterEffect.HW4, FilterEffect.HW5, FilterEffect.HW6, FilterEffect.VN1, FilterEffect.VN2, FilterEffect.VN3, FilterEffect.VN4, FilterEffect.VN5, FilterEffect.VN6, FilterEffect.CT1, FilterEffect.CT2, FilterEffect.CT3, FilterEffect.CT4, FilterEffect.CT5, FilterEffect.CT6, FilterEffect.AR1, FilterEffect.AR2, FilterEffect.AR3, FilterEffect.AR4, FilterEffect.AR5, FilterEffect.AR6, FilterEffect.SN1, FilterEffect.SN2, FilterEffect.SN3, FilterEffect.SN4, FilterEffect.SN5, FilterEffect.SN6);
	private final Lazy adapter = kotlin.LazyKt.lazy(new FilterAdapterFactory(this));
	private FilterSelectedListener listener;
	/**
	 * Blocks overlapping thumbnail jobs. It is set before the background job starts and cleared
	 * when its loop ends, so a generateThumbnails call made in between is dropped, not queued.
	 */
	private boolean thumbnailsLoading;
	/**
	 * Starts at FREE. setupViews raises it from saved preferences and the dialogs raise it after
	 * their delay, always through setUnlockType so the adapter stays in step.
	 */
	private FilterEffect.FilterAccessLevel unlockType = FilterEffect.FilterAccessLevel.FREE;
	private final FilterItemClickListener selectionHandler = new FilterItemClickListener(this);

	public FilterSelector(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.setupViews();
	}

	private static void dismissDialog(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

	/**
	 * These static accessors give helpers such as ThumbnailUpdate and the background thumbnail
	 * task access to private state and methods.
	 */
	public static FilterSelectorAdapter adapterOf(FilterSelector selector) {
		return selector.getAdapter();
	}

	private FilterSelectorAdapter getAdapter() {
		return (FilterSelectorAdapter) this.adapter.getValue();
	}

	private FilterLayoutBinding getBinding() {
		return (FilterLayoutBinding) this.binding.getValue();
	}

	public static FilterItemClickListener selectionHandlerOf(FilterSelector selector) {
		return selector.selectionHandler;
	}

	public static ArrayList filtersOf(FilterSelector selector) {
		return selector.filters;
	}

	public static FilterSelectedListener listenerOf(FilterSelector selector) {
		return selector.listener;
	}

	public static FilterEffect.FilterAccessLevel unlockTypeOf(FilterSelector selector) {
		return selector.unlockType;
	}

	public static void selectFilterOf(FilterSelector selector, FilterEffect filterEffect) {
		selector.selectFilter(filterEffect);
	}

	public static void showFollowDialogOf(FilterSelector selector, FilterEffect filter) {
		selector.showFollowDialog(filter);
	}

	public static void showReviewDialogOf(FilterSelector selector) {
		selector.showReviewDialog();
	}

	/**
	 * Runs once from the constructor. It sets up the list, marks the filters for the installed
	 * package, and restores the unlock level saved by the dialogs.
	 */
	private void setupViews() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.HORIZONTAL, false);
		this.getBinding().recyclerView.setLayoutManager(layoutManager);
		this.getBinding().recyclerView.setAdapter(this.getAdapter());

		// When the package is installed, every filter in the list gets the flag. When it is not,
		// the flags are left as they are.
		if (AppUtils.INSTANCE.isPackageInstalled(this.getContext(), "com.instagram.android")) {
			Iterator iterator = this.filters.iterator();
			while (iterator.hasNext()) {
				Object filterObj = iterator.next();
				FilterEffect filter = (FilterEffect) filterObj;
				filter.setInstagramInstalled(true);
			}
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
		// The follow flag is checked first, so if both flags are saved the level is FOLLOW. If
		// neither is saved it stays FREE.
		if (prefs.getBoolean("pref_key_follow_user", false)) {
			this.setUnlockType(FilterEffect.FilterAccessLevel.FOLLOW);
		} else if (prefs.getBoolean("pref_key_review_user", false)) {
			this.setUnlockType(FilterEffect.FilterAccessLevel.REVIEW);
		}
	}

	/**
	 * The listener hears about the filter before the list refreshes. A full notifyDataSetChanged
	 * is used so the row that was selected before also redraws.
	 */
	private void selectFilter(FilterEffect filterEffect) {
		filterEffect.select();
		FilterSelectedListener filterSelectedListener = this.listener;
		if (filterSelectedListener != null) {
			filterSelectedListener.onFilterApplied(filterEffect);
		}

		this.getAdapter().notifyDataSetChanged();
	}

	private void showFollowDialog(FilterEffect filterEffect) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());
		alert.setMessage(R.string.follow_instagram_unlock_filter);

		// The follow flag is saved as soon as the button is pressed, whatever the user then does
		// in the opened app.
		alert.setPositiveButton(R.string.follow, (dialog, which) -> {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("pref_key_follow_user", true);
			editor.apply();
			dialog.dismiss();
			Uri uri = Uri.parse("https://instagram.com/_u/sampleaccount");
			// First tries to open the link in the named package. If no activity can handle that,
			// it falls back to a plain VIEW intent that any app able to open the link may take.
			try {
				Intent likeIng = new Intent("android.intent.action.VIEW", uri);
				likeIng.setPackage("com.instagram.android");
				this.getContext().startActivity(likeIng);
			} catch (ActivityNotFoundException e) {
				this.getContext().startActivity(new Intent("android.intent.action.VIEW", uri));
			}

			// A Handler made with no Looper binds to the current thread, which here is the click
			// callback's UI thread. After 1000 ms it raises the unlock level and applies the
			// filter that opened the dialog.
			new Handler().postDelayed((Runnable) () -> {
				this.setUnlockType(FilterEffect.FilterAccessLevel.FOLLOW);
				this.selectFilter(filterEffect);
			}, 1000L);
		});

		alert.setNegativeButton(R.string.cancel, (dialog, which) -> {
			dialog.dismiss();
		});

		AlertDialog dialog = alert.create();
		dialog.show();
	}

	private void showReviewDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
		builder.setTitle(R.string.unlock_filter_dialog_title);
		builder.setMessage(R.string.unlock_filter_dialog_message);

		// Like the follow dialog, this saves its flag before launching the rating flow, then
		// raises the level to REVIEW after one second. Unlike the follow dialog, it selects no
		// filter.
		builder.setPositiveButton(R.string.ok, (alertInterface, position) -> {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getContext());
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("pref_key_review_user", true);
			editor.apply();
			alertInterface.dismiss();

			AppUtils.INSTANCE.rateApp(this.getContext());
			new Handler().postDelayed((Runnable) () -> {
				this.setUnlockType(FilterEffect.FilterAccessLevel.REVIEW);
			}, 1000L);
		});

		builder.setNegativeButton(R.string.later, FilterSelector::dismissDialog);

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public String getLoggerTag() {
		return AnkoLogger.DefaultImpls.getLoggerTag(this);
	}

	/**
	 * Returns the first filter marked selected, in list order, or ORIGINAL when none is marked.
	 * For example, if only HW2 is selected it returns HW2, and if none is selected it returns
	 * ORIGINAL.
	 */
	public final FilterEffect getSelected() {
		Iterator iter = this.filters.iterator();
		FilterEffect selectedFilter;
		do {
			if (!iter.hasNext()) {
				selectedFilter = null;
				break;
			}

			FilterEffect filter = (FilterEffect) iter.next();
			if (filter.isSelected()) {
				selectedFilter = filter;
				break;
			}
		} while (true);

		if (selectedFilter == null) {
			selectedFilter = FilterEffect.ORIGINAL;
		}
		return selectedFilter;
	}

	/**
	 * Sets every filter's thumbnail reference to null. It does not reset thumbnailsLoading, so a
	 * job already running can still write thumbnails afterwards.
	 */
	public final void clearThumbnails() {
		Iterator iter = filters.iterator();
		while (iter.hasNext()) {
			Object filter = iter.next();
			((FilterEffect) filter).setThumbnail((Bitmap) null);
		}
	}

	/**
	 * Does nothing when the source bitmap is recycled or a job is already running. Otherwise it
	 * renders every filter in order on a background thread.
	 */
	public final void generateThumbnails(Bitmap bitmap) {
		if (!bitmap.isRecycled() && !this.thumbnailsLoading) {
			this.thumbnailsLoading = true;

			//runs in background
			Function1 task = new Function1() {

				@Override
				public Object invoke(Object object) {
					renderThumbnails((AnkoAsyncContext) object);
					return Unit.INSTANCE;
				}

				public final void renderThumbnails(AnkoAsyncContext doAsync) {
					// Thumbnails are square, with the side length taken from a dimension resource
					// and truncated to whole pixels.
					int size = (int) FilterSelector.this.getResources().getDimension(R.dimen.filter_thumbnail_size);
					// extractThumbnail scales and center-crops the source once, so each filter
					// pass works on this small square and not the full image.
					Bitmap sized = ThumbnailUtils.extractThumbnail(bitmap, size, size);
					// One GPUImage is reused. Swapping its filter before each render gives every
					// thumbnail the same input.
					GPUImage gpuImage = new GPUImage(FilterSelector.this.getContext());
					Iterable filters = filtersOf(FilterSelector.this);
					FilterSelector selector = FilterSelector.this;
					int index = 0;
					Iterator iter = filters.iterator();
					while (iter.hasNext()) {
						Object next = iter.next();
						int i = index + 1;

						FilterEffect filter = (FilterEffect) next;
						FilterFactory filterFactory = FilterFactory.INSTANCE;
						Context context = selector.getContext();
						GPUImageFilter videoFilter = filterFactory.createFilter(context, filter);
						gpuImage.setFilter(videoFilter);
						Bitmap thumbnail = gpuImage.getBitmapWithFilterApplied(sized);
						filter.setThumbnail(thumbnail);
						// index still holds this filter's list position, for example 0 for
						// ORIGINAL. uiThread posts the row refresh to the main thread while
						// rendering continues.
						AsyncKt.uiThread(doAsync, new ThumbnailUpdate(selector, index));
						index = i;
					}
					// The job is over: a later request renders again.
					selector.thumbnailsLoading = false;
				}
			};

			// Runs the task through Anko's doAsync with no exception handler.
			AsyncKt.doAsync(this, null, task);
		}
	}

	/**
	 * Marks index 0, which is ORIGINAL, as selected. Unlike selectFilter it does not call the
	 * listener, and it scrolls the strip back to its start.
	 */
	public final void resetToOriginal() {
		Object filterObj = this.filters.get(0);

		FilterEffect filter = (FilterEffect) filterObj;
		filter.select();
		this.getAdapter().notifyDataSetChanged();
		this.getBinding().recyclerView.scrollToPosition(0);
	}

	/**
	 * The level is stored here and also passed to the adapter, followed by a full refresh, so lock
	 * states redraw right away.
	 */
	public final void setUnlockType(FilterEffect.FilterAccessLevel unlockType) {
		this.unlockType = unlockType;
		this.getAdapter().setUnlockType(unlockType);
		this.getAdapter().notifyDataSetChanged();
	}

	public final void setOnClickFilterListener(FilterSelectedListener callback) {
		this.listener = callback;
	}

	/*
	 * Receives filter selection events from the FilterSelector
	 */
	public interface FilterSelectedListener {

		void onFilterChosen(FilterEffect filterEffect);

		void onFilterApplied(FilterEffect filterEffect);
	}
}

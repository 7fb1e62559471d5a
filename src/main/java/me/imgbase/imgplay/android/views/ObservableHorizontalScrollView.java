/*
 * Extends a horizontal scroll view so a listener can tell when a scroll starts, moves and ends.
 * The end is detected with a 200 ms delay that restarts on each horizontal change, so it fires
 * only once scrolling stops. Touch state decides whether the end is reported from that timer or at
 * finger lift, and touch input can be turned off entirely.
 */
package me.imgbase.imgplay.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public final class ObservableHorizontalScrollView extends HorizontalScrollView {

	private final int scrollEndDelayMillis;
	private boolean touching;
	private boolean touchEnabled;
	/**
	 * Set by any scroll change and cleared when the end check runs. It tells finger lift whether
	 * movement already came through onScrollChanged.
	 */
	private boolean scrolled;
	private Runnable scrollEndRunnable;
	private OnScrollListener onScrollListener;

	public ObservableHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.scrollEndDelayMillis = 200;
		this.touchEnabled = true;
	}

	/**
	 * Reports the end only when the view scrolled and no finger is dragging. It clears both flags
	 * either way, so each scroll produces at most one finish from this timer.
	 */
	private static void notifyScrollEnd(ObservableHorizontalScrollView view) {
		if (view.scrolled && !view.touching) {
			OnScrollListener listener = view.onScrollListener;
			if (listener != null) {
				listener.onScrollFinished(view);
			}
		}

		view.scrolled = false;
		view.scrollEndRunnable = null;
	}

	public final void disableTouch() {
		this.touchEnabled = false;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		this.scrolled = true;
		// Only horizontal changes restart the timer. For example, moves at 0 ms and 50 ms leave
		// one check that runs at 250 ms.
		if (Math.abs(oldl - l) > 0) {
			Runnable runnableToRemove = this.scrollEndRunnable;
			if (runnableToRemove != null) {
				this.removeCallbacks(runnableToRemove);
			}

			//schedule runnable to check for scroll end
			ObservableHorizontalScrollView view = this;
			Runnable runnable = () -> {
				notifyScrollEnd(view);
			};

			this.postDelayed(runnable, this.scrollEndDelayMillis);
			this.scrollEndRunnable = runnable;
		}

		if (this.onScrollListener != null) {
			OnScrollListener listener = this.onScrollListener;
			listener.onScrolled(this, l, t, oldl, oldt);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false here consumes nothing, so once touch is disabled the view ignores every
		// gesture.
		if (!this.touchEnabled) {
			return false;
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (this.onScrollListener != null) {
					OnScrollListener listener = this.onScrollListener;
					listener.onScrollStarted(this);
				}
				break;

			case MotionEvent.ACTION_MOVE:
				this.touching = true;
				break;

			case MotionEvent.ACTION_UP:
				// A drag that caused no scroll change, such as one pushing against an edge, gets
				// its finish right at lift. Otherwise the timer reports it.
				if (this.touching && !this.scrolled) {
					if (this.onScrollListener != null) {
						OnScrollListener listener = this.onScrollListener;
						listener.onScrollFinished(this);
					}
				}

				this.touching = false;
				break;
		}

		return super.onTouchEvent(ev);
	}

	public final OnScrollListener getOnScrollListener$app_release() {
		return this.onScrollListener;
	}

	public final void setOnScrollListener$app_release(OnScrollListener callback) {
		this.onScrollListener = callback;
	}

	public interface OnScrollListener {

		void onScrolled(ObservableHorizontalScrollView scrollView, int l, int t, int oldl, int oldt);

		void onScrollStarted(ObservableHorizontalScrollView scrollView);

		void onScrollFinished(ObservableHorizontalScrollView scrollView);
	}
}

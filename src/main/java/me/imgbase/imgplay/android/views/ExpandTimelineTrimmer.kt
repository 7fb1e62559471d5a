package me.imgbase.imgplay.android.views

import android.content.Context
import android.util.AttributeSet

/**
 * The trim screen's timeline. A clip longer than the longest part that may be trimmed is spread
 * wider than the view: the range bar then spans that longest part over its whole width, its
 * handles shorten the part, and scrolling the thumbnails underneath moves the part along the clip.
 */
class ExpandTimelineTrimmer(context: Context, attrs: AttributeSet?) : TimelineTrimmer(context, attrs) {

    // The part of the clip that the view's width shows; 0 while the whole clip fits.
    private var visibleDuration = 0
    private var scrolling = false

    init {
        if (!isInEditMode) {
            binding.thumbnailsScrollView.`setOnScrollListener$app_release`(object : ObservableHorizontalScrollView.OnScrollListener {
                override fun onScrolled(scrollView: ObservableHorizontalScrollView, l: Int, t: Int, oldl: Int, oldt: Int) {
                    // A move starts a drag; a touch that does not scroll, such as a tap, starts none.
                    if (!scrolling) {
                        scrolling = true
                        eventListener?.onDragStarted()
                    }
                    // The scrolled px lie before the bar's start, at the bar's own px per ms.
                    binding.rangeBar.setRangeStartMargin(l)
                    binding.rangeBar.notifyRangeChanged()
                }

                override fun onScrollStarted(scrollView: ObservableHorizontalScrollView) {
                }

                override fun onScrollFinished(scrollView: ObservableHorizontalScrollView) {
                    scrolling = false
                    eventListener?.onDragEnded()
                }
            })
        }
    }

    // The thumbnails cover the expanded width, so more of them are taken from a long clip.
    override fun computeThumbnailCount(): Int {
        if (visibleDuration <= 0 || thumbnailSize <= 0) {
            return super.computeThumbnailCount()
        }
        return Math.ceil(expandedWidth().toDouble() / thumbnailSize).toInt()
    }

    private fun expandedWidth() = Math.round(binding.timelineFrame.width.toFloat() * duration / visibleDuration)

    override fun setMaxTrimSize(duration: Int) {
        if (duration > 0 && duration < this.duration) {
            visibleDuration = duration
            // The bar keeps the longest part over its whole width and lets only its handles move;
            // the scroll view takes the touches that miss them.
            binding.rangeBar.fixRange()
            binding.thumbnailsLayout.layoutParams.width = expandedWidth()
            binding.thumbnailsLayout.requestLayout()
            thumbnailCount = computeThumbnailCount()
        }
        super.setMaxTrimSize(duration)
    }
}

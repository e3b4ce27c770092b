/*
 * Like the horizontal row, but vertical. The listener hears, only on changes, whether content
 * remains below; the check runs on every scroll change and when a listener is set. The arrow
 * action steps down one page at a time and jumps back to the top once the bottom is reached.
 * setNeedScroll(false) turns off touch scrolling only.
 */
package com.valtelin.sdk.global.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * Vertical list of login buttons (landscape) that scrolls only while it holds more buttons than
 * fit (setNeedScroll). The listener hears whether more buttons lie below the visible part.
 */
class CustomNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : NestedScrollView(context, attrs) {

    private var needScroll = true
    private var revealMoreListener: ((Boolean) -> Unit)? = null
    /**
     * Null until the first report, which forces that report through.
     */
    private var lastCanRevealMore: Boolean? = null

    fun setNeedScroll(needScroll: Boolean) {
        this.needScroll = needScroll
    }

    fun setOnRevealMoreChanged(listener: ((Boolean) -> Unit)?) {
        revealMoreListener = listener
        // The last answer is cleared so that a new listener hears the current state at once.
        lastCanRevealMore = null
        notifyRevealMore()
    }

    /**
     * Direction 1 asks whether content remains below the visible part.
     */
    fun canScrollToRevealMore(): Boolean = canScrollVertically(1)

    /** Scrolls one page down while more lies below, else back to the top. */
    fun scrollByArrowAction() {
        if (canScrollToRevealMore()) {
            // pageScroll moves by about one visible height, so several taps may be needed to reach
            // the bottom.
            pageScroll(FOCUS_DOWN)
        } else {
            fullScroll(FOCUS_UP)
        }
    }

    private fun notifyRevealMore() {
        val listener = revealMoreListener ?: return
        val canRevealMore = canScrollToRevealMore()
        // Scroll events that do not change the answer are not passed on.
        if (canRevealMore != lastCanRevealMore) {
            lastCanRevealMore = canRevealMore
            listener(canRevealMore)
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        notifyRevealMore()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While scrolling is off, touches go to the buttons inside and are never intercepted.
        return needScroll && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Touches are left unconsumed while scrolling is off.
        return needScroll && super.onTouchEvent(ev)
    }
}

/*
 * The row's listener is told whether it can still scroll towards its end, and only when that
 * answer changes. The check runs again on every scroll change, and once at once when a listener is
 * set. The end direction follows the layout direction, so the arrow action and scrolling back to
 * the start work the same way in left-to-right and right-to-left layouts. setNeedScroll(false)
 * turns off all touch scrolling, while the arrow methods still scroll in code.
 */
package com.valtelin.sdk.global.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.HorizontalScrollView

/**
 * Horizontal row of login buttons that scrolls only while it holds more buttons than fit
 * (setNeedScroll). The listener hears whether more buttons lie beyond the visible end; the end is
 * the right side, or the left side in a right-to-left layout.
 */
class CustomHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HorizontalScrollView(context, attrs) {

    /**
     * Scrolling by touch is allowed until setNeedScroll(false) is called.
     */
    private var needScroll = true
    private var revealMoreListener: ((Boolean) -> Unit)? = null
    /**
     * Null means no answer has been reported yet, so the next check always reaches the listener.
     */
    private var lastCanRevealMore: Boolean? = null

    fun setNeedScroll(needScroll: Boolean) {
        this.needScroll = needScroll
    }

    fun setOnScrollChangeListener(listener: ((Boolean) -> Unit)?) {
        revealMoreListener = listener
        // The last answer is reset so that a new listener hears the current state right away, even
        // if it has not changed.
        lastCanRevealMore = null
        notifyRevealMore()
    }

    /** Scrolls to the end while more lies there, else back to the start. */
    fun fullScrollByArrowAction() {
        val toEnd = canScrollToRevealMore()
        val rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        // The target is the physical right side when toEnd and the layout direction differ. For
        // example, in a left-to-right layout with more content it goes right and otherwise left.
        // In a right-to-left layout with more content it goes left, which is the end there, and
        // otherwise right.
        fullScroll(if (toEnd != rtl) View.FOCUS_RIGHT else View.FOCUS_LEFT)
    }

    /** Scrolls back to where reading starts: the left side, or the right side in a right-to-left layout. */
    fun scrollToReadingStart() {
        val rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL
        fullScroll(if (rtl) View.FOCUS_RIGHT else View.FOCUS_LEFT)
    }

    fun canScrollToRevealMore(): Boolean {
        // -1 asks about content beyond the left edge, which is the end in a right-to-left layout.
        val direction = if (layoutDirection == View.LAYOUT_DIRECTION_RTL) -1 else 1
        return canScrollHorizontally(direction)
    }

    private fun notifyRevealMore() {
        val listener = revealMoreListener ?: return
        val canRevealMore = canScrollToRevealMore()
        // Repeated scroll events with the same answer are not passed on.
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
        // While scrolling is off, the row never takes touches from its buttons.
        return needScroll && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Returning false also leaves touches unconsumed, so they pass on to the views behind the
        // row.
        return needScroll && super.onTouchEvent(ev)
    }
}

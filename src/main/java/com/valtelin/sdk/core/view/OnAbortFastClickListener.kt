/*
 * Throttles clicks: each click is reported to the monitor, then forwarded to the wrapped listener
 * or onClickProxy only if more than interval milliseconds have passed since the last accepted
 * click; otherwise onClickTooFast runs.
 */
package com.valtelin.sdk.core.view

import android.view.View
import com.valtelin.sdk.core.monitor.RiverDataMonitor

abstract class OnAbortFastClickListener(private val interval: Int, private val realListener: View.OnClickListener? = null) : View.OnClickListener {
    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        RiverDataMonitor.getInstance().trackViewClick(this, v)

        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime > interval) {
            // Only accepted clicks reset the window, so rapid taps never extend it.
            lastClickTime = currentTime
            realListener?.let {
                it.onClick(v)
            } ?: onClickProxy(v)
        } else {
            onClickTooFast(v)
        }
    }

    /**
     * 可重写此方法
     */
    open fun onClickProxy(v: View?) {}

    /**
     * 可重写此方法
     */
    open fun onClickTooFast(v: View?) {}
}

/*
 * Runs a once-per-second countdown on the main looper that disables a send-code button while
 * seconds remain and re-enables it at zero. start resets the count to period, refreshes the button
 * and schedules tick. Each tick decrements the count, refreshes the button and reposts itself
 * while time remains. stop removes the pending tick.
 */
package com.valtelin.sdk.loginui

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.Button

import com.valtelin.sdk.common.utils.ResourceUtils

internal class SendCodeCountdown(private val period: Int = DEFAULT_PERIOD_SECONDS) {
    companion object {
        private const val DEFAULT_PERIOD_SECONDS = 60
        /**
         * With period 60, the first tick lands after one second and shows 59. The sixtieth tick
         * reaches 0, re-enables the button and does not repost.
         */
        private fun tick(
            countdown: SendCodeCountdown,
            activity: Activity,
            btn: Button?
        ) {
            countdown.remainingSeconds--
            countdown.updateButton(activity, btn)
            if (countdown.remainingSeconds > 0) {
                countdown.handler?.let { h ->
                    countdown.tickRunnable?.let { r -> h.postDelayed(r, 1000L) }
                }
            }
        }
    }

    private var handler: Handler? = null
    private var tickRunnable: Runnable? = null
    private var remainingSeconds: Int = 0

    private fun updateButton(activity: Activity, btn: Button?) {
        if (btn == null) return
        if (remainingSeconds > 0) {
            btn.text = ResourceUtils.getString(activity, "g1_sdk_retry_send_code_tip") +
                    ResourceUtils.getString(
                        activity,
                        "g1_sdk_retry_send_code_count_down_tip",
                        remainingSeconds
                    )
            btn.isEnabled = false
            btn.isClickable = false
        } else {
            btn.text = ResourceUtils.getString(activity, "g1_sdk_retry_send_code_tip")
            btn.isEnabled = true
            btn.isClickable = true
        }
    }

    fun start(activity: Activity, btn: Button?) {
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
        }
        // Clears any earlier runnable so that two countdowns never tick the same button at once.
        stop()
        remainingSeconds = period
        val runnable = Runnable { tick(this, activity, btn) }
        tickRunnable = runnable
        // Refreshes the button at once, so it is disabled with the full period showing before the
        // first tick.
        updateButton(activity, btn)
        handler?.postDelayed(runnable, 1000L)
    }

    fun stop() {
        tickRunnable?.let { handler?.removeCallbacks(it) }
    }
}

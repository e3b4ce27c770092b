/*
 * Forwards each tracked event to the parent TrackEventHandler, then to
 * GlobalTcaCoreManagerV2.triggerEvent, and registers itself as the trigger listener. Overloads
 * without a type or value pass "" in their place. The begin and end callbacks do nothing. Only a
 * failed trigger gets a response: a check of the game review dialog and the purchase message on
 * the main thread.
 */
package com.valtelin.sdk.tracking

import com.valtelin.sdk.action2.ShowPurchaseMsgAction
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.monitor.handler.TrackEventHandler
import com.valtelin.sdk.core.review.GameReviewManager
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.globaltca.GlobalTcaCoreManagerV2
import com.valtelin.sdk.listener4.TriggerListener
import com.valtelin.sdk.util.ExecutorManager

class GameEventTracker : TrackEventHandler(), TriggerListener {
    /**
     * Fixed at true, so every override always calls the parent implementation before dispatching.
     */
    private val enabled = true

    override fun onTriggerBegin(trigger: Trigger) {
    }

    override fun onTriggerEnd(trigger: Trigger) {
    }

    /**
     * Moves to the main thread before the review and purchase checks, which use the current
     * activity. The arguments are reordered to match trackAndCheckReview's name, value, type
     * order.
     */
    override fun onTriggerFailed(eventType: String?, eventName: String?, eventValue: String?) {
        ExecutorManager.getInstance().runOnMainThread {
            trackAndCheckReview(eventName, eventValue, eventType)
        }
    }

    private fun dispatchEvent(eventType: String, eventName: String, eventValue: String?) {
        GlobalTcaCoreManagerV2.INSTANCE.triggerEvent(eventType, eventName, eventValue, this)
    }

    override fun trackEvent(eventType: String, eventName: String, data: Map<String, Any>?) {
        if (enabled) super.trackEvent(eventType, eventName, data)
        // The value is the toString of the "eventValue" map entry; a null map or a missing key
        // gives "".
        val eventValue = data?.get("eventValue")?.toString() ?: ""
        dispatchEvent(eventType, eventName, eventValue)
    }

    override fun trackGameEvent(eventType: String, eventName: String, eventValue: String) {
        if (enabled) super.trackGameEvent(eventType, eventName, eventValue)
        dispatchEvent(eventType, eventName, eventValue)
    }

    override fun trackEvent(eventName: String) {
        if (enabled) super.trackEvent(eventName)
        dispatchEvent("", eventName, "")
    }

    override fun trackEvent(eventType: String, eventName: String) {
        if (enabled) super.trackEvent(eventType, eventName)
        dispatchEvent(eventType, eventName, "")
    }

    override fun trackEvent(eventName: String, data: Map<String, Any>?) {
        if (enabled) super.trackEvent(eventName, data)
        val eventValue = data?.get("eventValue")?.toString() ?: ""
        dispatchEvent("", eventName, eventValue)
    }

    companion object {
        private fun trackAndCheckReview(eventName: String?, eventValue: String?, eventType: String?) {
            val currentActivity =
                LAASGlobalApplicationProxy.getCurrentActivity()
            // Only the review check sees the renamed event: "finish_add_server" becomes
            // "add_server", while ShowPurchaseMsgAction gets the original name.
            val normalized = if ("finish_add_server" == eventName) "add_server" else eventName
            GameReviewManager.getInstance().checkShowReviewDialog(currentActivity, normalized, eventValue)
            ShowPurchaseMsgAction.showIfMatch(currentActivity, eventType, eventName)
        }
    }
}

/*
 * Forwards every tracked event to the base TrackEventHandler, then passes type, name and value to
 * GlobalTcaCoreManagerV2 with this tracker as the sink. When onEvent is called back, it moves work
 * onto TaskExecutor to check whether a review dialog should show and to report the event through
 * EventReporter. Overloads without a type or value pass an empty string. Map-based overloads use
 * the string form of the "eventValue" entry.
 */
package com.valtelin.sdk.tracking2

import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.monitor.handler.TrackEventHandler
import com.valtelin.sdk.core.review.GameReviewManager
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.json.TaskExecutor
import com.valtelin.sdk.report.EventReporter
import com.valtelin.sdk.trigger.EventSink
import com.valtelin.sdk.tca.GlobalTcaCoreManagerV2

class GameEventTracker : TrackEventHandler(), EventSink {

    /**
     * A constant true, so every overload always calls super before dispatching.
     */
    private val enabled: Boolean = true

    override fun trackEvent(eventType: String?, eventName: String?, data: Map<String?, Any?>?) {
        if (enabled) {
            super.trackEvent(eventType, eventName, data)
        }
        // For data {"eventValue": 3} the value sent is "3"; a null map or a missing key sends an
        // empty string.
        val eventValue = data?.get("eventValue")?.toString() ?: ""
        dispatchEvent(eventType, eventName, eventValue)
    }

    override fun trackGameEvent(eventType: String?, eventName: String?, eventValue: String?) {
        if (enabled) {
            super.trackGameEvent(eventType, eventName, eventValue)
        }
        dispatchEvent(eventType, eventName, eventValue)
    }

    /**
     * Trigger entry and exit do nothing here; only onEvent acts on the sink callbacks.
     */
    override fun onTriggerEnter(trigger: Trigger?) {
    }

    override fun onTriggerExit(trigger: Trigger?) {
    }

    override fun trackEvent(eventName: String?) {
        if (enabled) {
            super.trackEvent(eventName)
        }
        dispatchEvent("", eventName, "")
    }

    override fun trackEvent(eventType: String?, eventName: String?) {
        if (enabled) {
            super.trackEvent(eventType, eventName)
        }
        dispatchEvent(eventType, eventName, "")
    }

    override fun trackEvent(eventName: String?, data: Map<String?, Any?>?) {
        if (enabled) {
            super.trackEvent(eventName, data)
        }
        val eventValue = data?.get("eventValue")?.toString() ?: ""
        dispatchEvent("", eventName, eventValue)
    }

    private fun dispatchEvent(eventType: String?, eventName: String?, eventValue: String?) {
        GlobalTcaCoreManagerV2.trackEvent(eventType, eventName, eventValue, this)
    }

    override fun onEvent(eventType: String?, eventName: String?, eventValue: String?) {
        TaskExecutor.getInstance().execute {
            trackAndShowReview(eventName, eventValue, eventType)
        }
    }
    companion object {
        /**
         * Only "finish_add_server" is renamed, to the scene "add_server"; every other event name
         * is used as the scene unchanged. The review check runs before the report, and both use
         * the activity that is current when the task executes.
         */
        private fun trackAndShowReview(eventName: String?, eventValue: String?, eventType: String?) {
            val activity = LAASGlobalApplicationProxy.getCurrentActivity()
            val scene = when (eventName) {
                "finish_add_server" -> "add_server"
                else -> eventName
            }
            GameReviewManager.getInstance().checkShowReviewDialog(activity, scene, eventValue)
            EventReporter.instance.track(activity, eventType, eventName)
        }
    }
}

/*
 * Runs app rating as a chain of handlers chosen by RateProcess: the in-app step alone, the store
 * step alone, or the in-app step followed by the store step. Subclasses supply the concrete
 * handlers. Each HandlerChain node points at one index of a handler list that all nodes share. A
 * handler either calls forward to pass control on, or finish, which empties the shared list so no
 * later node can run anything.
 */
package com.valtelin.sdk.core.score.rate

import android.app.Activity
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.event.EventData

abstract class MultipleRateProcessor : RateProcessor() {


    /**
     * Returns true as soon as the first handler has been started, not when rating completes,
     * because handlers may finish asynchronously. A null rateProcess reaches the else branch, and
     * the method returns false.
     */
    override fun rateWithProcess(activity: Activity?, packageName: String?, rateProcess: RateProcess?): Boolean {
        return try {
            val handlers: MutableList<RateHandler> = ArrayList()
            when (rateProcess) {
                RateProcess.APP_RATE_WITH_STORE_RATE -> {
                    // The in-app handler goes first, so its failure can forward to the store
                    // handler.
                    handlers.add(createInAppHandler())
                    handlers.add(createStoreHandler())
                }
                RateProcess.IN_APP_RATE_ONLY -> {
                    handlers.add(createInAppHandler())
                }
                RateProcess.IN_STORE_RATE_ONLY -> {
                    handlers.add(createStoreHandler())
                }
                else -> throw NoWhenBranchMatchedException()
            }
            // Starting at index 0 and calling forward runs the first handler with a chain
            // positioned at index 1.
            val chain = HandlerChain(activity, handlers, 0, packageName)
            chain.forward()
            true
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error opening App Rating, " + e.message)
            false
        }
    }

    abstract fun createInAppHandler(): RateHandler

    abstract fun createStoreHandler(): RateHandler

    class HandlerChain(
        private val activity: Activity?,
        private val handlers: MutableList<RateHandler>,
        private val index: Int,
        private val packageName: String?
    ) : RateHandler.RateChain {

        /**
         * Example: with [inApp, store], node 0 runs inApp with node 1. If inApp calls forward,
         * node 1 runs store with node 2, whose forward returns because 2 >= size.
         */
        override fun forward() {
            if (index >= handlers.size) return
            val chain = HandlerChain(activity, handlers, index + 1, packageName)
            val handler = handlers[index]
            handler.handle(activity, packageName, chain)
        }

        override fun finish() {
            // Clearing the list shared by every node makes any later forward return at once, since
            // the size drops to 0.
            handlers.clear()
        }

    }

    interface RateHandler {
        fun handle(activity: Activity?, packageName: String?, chain: RateChain)
        interface RateChain {
            fun forward()
            fun finish()
        }
    }

    companion object {
        const val TAG = "BaseMultipleRateProcessor"

        /**
         * track data
         */
        fun trackEvent(eventData: EventData?, result: String) {
            // A null eventData or null fields become empty strings, so every map sent holds all
            // six keys.
            val data = HashMap<String, Any>()
            data["button"] = "in_app_score"
            data["eventName"] = eventData?.eventName ?: ""
            data["eventValue"] = eventData?.eventValue ?: ""
            data["tcaActionId"] = eventData?.tcaActionId ?: ""
            data["actionCreateId"] = eventData?.actionCreateId ?: ""
            data["result"] = result
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_log", data)
        }
    }
}

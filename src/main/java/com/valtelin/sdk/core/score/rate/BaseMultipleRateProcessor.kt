/*
 * Runs a rating request as an ordered chain of handlers: rateWithProcess picks in-app and/or store
 * handlers from the RateProcess value and starts a HandlerChain at index 0. Each handler decides
 * whether to pass control on with forward or end the run with finish. Subclasses supply the
 * concrete handlers through the two factory methods, and trackEvent is a shared helper that
 * handlers use to report an outcome to the monitoring service.
 */
package com.valtelin.sdk.core.score.rate

import android.app.Activity
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.event.EventData

/**
 * 支持多种策略的基础评分处理类
 */
internal abstract class BaseMultipleRateProcessor : RateProcessor() {

    override fun rateWithProcess(
        activity: Activity,
        packageName: String,
        rateProcess: RateProcess
    ): Boolean {
        // Exceptions thrown while building the handlers, or by a handler while it runs
        // synchronously, are logged and turned into false.
        try {
            // Order matters: in the combined mode the in-app handler runs first, and the store
            // handler is reached only if the in-app step forwards.
            val handlers = mutableListOf<RateHandler>()
            when (rateProcess) {
                RateProcess.APP_RATE_WITH_STORE_RATE -> {
                    handlers.add(createInAppHandler())
                    handlers.add(createInStoreHandler())
                }

                RateProcess.IN_APP_RATE_ONLY -> {
                    handlers.add(createInAppHandler())
                }

                RateProcess.IN_STORE_RATE_ONLY -> {
                    handlers.add(createInStoreHandler())
                }
            }
            HandlerChain(activity, handlers, 0, packageName).forward()
            // True means only that the chain was started; handlers may end the run later from a
            // callback.
            return true
        } catch (e: Exception) {
            LogHelper.e(
                LOG_TAG,
                "Error opening App Rating, ${e.message}"
            )
            return false
        }
    }

    abstract fun createInAppHandler(): RateHandler

    abstract fun createInStoreHandler(): RateHandler

    companion object Companion {

        const val LOG_TAG = "BaseMultipleRateProcessor"

        fun trackEvent(eventData: EventData?, result: String) {
            // A missing eventData or field becomes an empty string, so every key is always
            // present.
            val params = hashMapOf<String, Any>().apply {
                put("button", "in_app_score")
                put("eventName", eventData?.eventName ?: "")
                put("eventValue", eventData?.eventValue ?: "")
                put("tcaActionId", eventData?.tcaActionId ?: "")
                put("actionCreateId", eventData?.actionCreateId ?: "")
                put("popupType", eventData?.popupType ?: "")
                put("result", result)
            }
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_log", params)
        }
    }

    interface RateHandler {

        fun handle(activity: Activity, packageName: String, chain: Chain)

        interface Chain {

            fun finish()

            fun forward()
        }
    }

    /**
     * Each handler receives a new chain whose index points at the next handler, while all chains
     * of one run share the same list. Calling finish clears that list, so any later forward from
     * any chain of the run returns at once. Example with [inApp, inStore]: index 0 calls inApp
     * with a chain at index 1; if inApp forwards, inStore runs with a chain at index 2, and its
     * forward would stop because 2 >= 2.
     */
    class HandlerChain(
        private val activity: Activity,
        private val handlers: MutableList<RateHandler>,
        private val index: Int,
        private val packageName: String,
    ) : RateHandler.Chain {

        override fun finish() {
            handlers.clear()
        }

        override fun forward() {
            if (index >= handlers.size) return
            val next = HandlerChain(activity, handlers, index + 1, packageName)
            handlers[index].handle(activity, packageName, next)
        }
    }

}

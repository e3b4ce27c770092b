/*
 * Opens Samsung's store app through samsungapps URIs, first at the rating screen and, if that
 * cannot be opened, at the product detail page. Only the rating-screen attempt is reported through
 * trackEvent.
 */
package com.valtelin.sdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.event.EventData

/**
 * 三星应用评分处理类
 */
internal class SamsungRateProcessor(private val eventData: EventData) : BaseMultipleRateProcessor() {

    override fun createInAppHandler(): RateHandler {
        return InAppRateHandler(eventData)
    }

    override fun createInStoreHandler(): RateHandler {
        return InStoreRateHandler()
    }

    companion object Companion {
        const val LOG_TAG = "SamsungRateHandler"
    }

    /**
     * 应用内评分
     */
    class InAppRateHandler(private val eventData: EventData) : RateHandler {

        /**
         * Any exception from startActivity, such as no activity being able to handle the URI,
         * counts as failure.
         */
        private fun tryOpenAppRating(activity: Activity, packageName: String): Boolean {
            try {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("samsungapps://AppRating/$packageName")
                }
                activity.startActivity(intent)
                return true
            } catch (e: Exception) {
                LogHelper.e(LOG_TAG, "Error opening Samsung App Rating, ${e.message}")
                return false
            }
        }

        /**
         * Success finishes the run so the detail page is not opened; failure forwards to it when
         * the chain holds one. The event is tracked after the chain call returns.
         */
        override fun handle(activity: Activity, packageName: String, chain: RateHandler.Chain) {
            var success = tryOpenAppRating(activity, packageName)
            if (success) {
                chain.finish()
            } else {
                chain.forward()
            }
            trackEvent(eventData, if (success) "success" else "fail")
        }
    }

    /**
     * 商店内评分
     */
    class InStoreRateHandler : RateHandler {

        /**
         * The intent carries no action, only the data URI and flags. Errors are only logged, and
         * the chain is left untouched; in the base ordering this handler is always last.
         */
        override fun handle(activity: Activity, packageName: String, chain: RateHandler.Chain) {
            try {
                val intent = Intent().apply {
                    data = Uri.parse("samsungapps://ProductDetail/$packageName")
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                }
                activity.startActivity(intent)
            } catch (e: Exception) {
                LogHelper.e(LOG_TAG, "Error opening Samsung RateInStore, ${e.message}")
            }
        }

    }

}

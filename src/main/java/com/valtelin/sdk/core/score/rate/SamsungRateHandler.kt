/*
 * Supplies a MultipleRateProcessor with two RateHandlers that open Samsung store pages through
 * samsungapps deep links for a package name. The in-app handler opens the rating page, then passes
 * the result to its RateChain and to trackEvent. The store handler opens the product detail page.
 */
package com.valtelin.sdk.core.score.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.event.EventData

/**
 * Handles score rating through Samsung's app store.
 */
class SamsungRateHandler(private val eventData: EventData) : MultipleRateProcessor() {
    override fun createInAppHandler(): RateHandler {
        return AppRatingHandler(eventData)
    }

    override fun createStoreHandler(): RateHandler {
        return StoreRateHandler()
    }

    class AppRatingHandler(private val eventData: EventData) : RateHandler {
        private fun openAppRating(activity: Activity, packName: String): Boolean {
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("samsungapps://AppRating/$packName")
                activity.startActivity(intent)
                // Success means only that startActivity returned without throwing. Any exception,
                // such as an ActivityNotFoundException when nothing resolves the samsungapps URI,
                // is logged and turned into false.
                return true
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error opening Samsung App Rating, ${e.message}")
            }
            return false
        }

        override fun handle(activity: Activity?, packName: String?, chain: RateHandler.RateChain) {
            // A null package name becomes an empty string, so the URI ends in "AppRating/".
            val success = openAppRating(activity!!, packName ?: "")
            if (success) {
                chain.finish()
            } else {
                chain.forward()
            }
            // The outcome is tracked after the chain has been finished or forwarded, with
            // "success" or "fail" passed to trackEvent.
            trackEvent(eventData, if (success) "success" else "fail")
        }
    }

    class StoreRateHandler : RateHandler {
        override fun handle(activity: Activity?, packName: String?, chain: RateHandler.RateChain) {
            try {
                val intent = Intent()
                intent.data = Uri.parse("samsungapps://ProductDetail/$packName")
                // The intent has no action, so only the ProductDetail URI data is set on it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_INCLUDE_STOPPED_PACKAGES)
                activity!!.startActivity(intent)
            } catch (e: Exception) {
                LogHelper.e(TAG, "Error opening Samsung RateInStore, ${e.message}")
            }
        }
    }

    companion object {
        const val TAG = "SamsungRateHandler"
    }
}

/*
 * Opens a store page for rating by firing an ACTION_VIEW intent at the given URI, and returns true
 * only if startActivity returned without throwing.
 */
package com.valtelin.sdk.rate

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.score.rate.RateProcessor
import com.valtelin.sdk.util.StringUtils

class DefaultRateProcessor : RateProcessor() {

    override fun openMarketUri(activity: Activity, uri: Uri, marketPackageName: String): Boolean {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = uri
            // An empty package name leaves the intent unpinned, so any app that handles the URI
            // may open it.
            if (StringUtils.isNotEmpty(marketPackageName)) {
                intent.setPackage(marketPackageName)
            }
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
            return true
        } catch (e: Exception) {
            LogHelper.e(TAG, "Error opening default rate, " + e.message)
        }

        return false
    }

    companion object {
        private const val TAG = "DefaultRateProcessor"
    }
}

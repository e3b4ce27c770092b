/*
 * Opens an app-store rating page or flow for a package, choosing a RateProcessor first by
 * package-name suffix and then by the publishing platform. Whichever processor is built is kept in
 * currentProcessor. A later onActivityResult call therefore reaches the processor from the most
 * recent openStoreRating or launch call. For that to work, the host activity must pass its
 * activity results through onActivityResult after a rating call.
 */
package com.valtelin.sdk.helper

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.component.core.model.PlatformInfo.Platform
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.score.rate.GooglePlayRateProcessor
import com.valtelin.sdk.core.score.rate.HuaweiRateProcessor
import com.valtelin.sdk.core.score.rate.RateProcessor
import com.valtelin.sdk.core.score.rate.SamsungRateHandler
import com.valtelin.sdk.event.EventData
import com.valtelin.sdk.rate.DefaultRateProcessor

object MarketUtils {

    const val TAG = "MarketUtils"
    /**
     * Shared by every caller of this object. It is replaced on each openStoreRating call and is
     * null until the first one, in which case onActivityResult does nothing.
     */
    private var currentProcessor: RateProcessor? = null

    fun openStoreRating(
        activity: Activity,
        publishStore: Platform,
        rateProcess: RateProcessor.RateProcess,
        packageName: String,
        eventData: EventData
    ) {
        if (packageName.endsWith("xiaomi") || packageName.endsWith("mi")) {
            val packageUrl = "market://details?id=$packageName"
            val packageUri = Uri.parse(packageUrl)
            currentProcessor = DefaultRateProcessor().apply {
                // Only this call passes a package name as the third argument; the other
                // DefaultRateProcessor branches pass an empty string.
                openMarketUri(activity, packageUri, "com.xiaomi.mipicks")
            }
        } else {
            when (publishStore) {
                Platform.GOOGLEPLAY -> {
                    // The GOOGLEPLAY, SAMSUNG and HUAWEI branches hand packageName, rateProcess
                    // and eventData to their own processor. The other branches build a URI and use
                    // DefaultRateProcessor, which never receives rateProcess or eventData.
                    currentProcessor = GooglePlayRateProcessor(eventData).apply {
                        rateWithProcess(activity, packageName, rateProcess)
                    }
                }

                Platform.ONESTORE -> {
                    // onestore：storeId 为 appId 中的 OA 替换为 00
                    val appId = SDKInformation.getInstance().configMap.getStringData(
                        "ONESTORE_APPID"
                    )
                    val storeId = appId.replace("OA", "00")
                    LogHelper.d(TAG, "appId:$appId --storeId:$storeId")
                    val packageUrl = "onestore://common/product/$storeId"
                    val packageUri = Uri.parse(packageUrl)
                    currentProcessor = DefaultRateProcessor().apply {
                        openMarketUri(activity, packageUri, "")
                    }
                }

                Platform.SAMSUNG -> {
                    currentProcessor = SamsungRateHandler(eventData).apply {
                        rateWithProcess(activity, packageName, rateProcess)
                    }
                }

                Platform.AMAZON -> {
                    val packageUrl = "amzn://apps/android?p=$packageName"
                    val packageUri = Uri.parse(packageUrl)
                    currentProcessor = DefaultRateProcessor().apply {
                        openMarketUri(activity, packageUri, "")
                    }
                }

                Platform.HUAWEI -> {
                    currentProcessor = HuaweiRateProcessor(eventData).apply {
                        rateWithProcess(activity, packageName, rateProcess)
                    }
                }

                else -> {
                    // other
                    val packageUrl = "market://details?id=$packageName"
                    val packageUri = Uri.parse(packageUrl)
                    currentProcessor = DefaultRateProcessor().apply {
                        openMarketUri(activity, packageUri, "")
                    }
                }
            }
        }
    }

    /** The name the score popups call [openStoreRating] by. */
    fun launch(
        activity: Activity,
        publishStore: Platform,
        rateProcess: RateProcessor.RateProcess,
        packageName: String,
        eventData: EventData
    ) = openStoreRating(activity, publishStore, rateProcess, packageName, eventData)

    /**
     * Forwards only to the processor from the most recent rating call; processors from earlier
     * calls no longer receive results.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        currentProcessor?.onActivityResult(activity, requestCode, resultCode, data)
    }
}

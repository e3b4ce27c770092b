/*
 * Reports a purchase result to a JavaScript callback: status 1 also records a purchase success,
 * then the status is written into params under "result" and the map is sent as JSON.
 */
package com.valtelin.sdk.account

import com.valtelin.sdk.activity.ActivityFinisher
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.util.GsonProvider

class PurchaseCallback(
    private val purchaseInfo: PurchaseInfo?,
    private val callback: ActivityFinisher.FinishListener, private val jsMethodName: String
) : SDKCallback() {
    override fun onResult(statusCode: Int, params: MutableMap<String, String>?) {
        if (statusCode == 1) {
            RiverDataMonitor.getInstance().trackPurchaseSuccess(purchaseInfo)
        }
        // A null params map skips both the JSON and the listener call.
        params?.apply {
            this["result"] = statusCode.toString()
            callback.onFinished(
                jsMethodName,
                GsonProvider.gson.toJson(
                    this
                )
            )
        }
    }
}

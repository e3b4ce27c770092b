package com.valtelin.sdk.accountflow

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.global.login.model.BindInfo
import com.valtelin.sdk.global.webview.model.JSParams
import com.valtelin.sdk.json.GsonHolder
import com.valtelin.sdk.jsbridge.JSBridge
import com.valtelin.sdk.purchase3.PurchaseAppStatusManager
import com.valtelin.sdk.purchase3.PurchaseFlowGuard
import com.valtelin.sdk.share.FinishListener
import org.json.JSONObject

internal class GlobalJSPresenter {
    class BindResultCallback(
        private val jsonObject: JSONObject,
        private val callback: JSBridge.ResultCallback
    ) : FinishListener {
        /**
         * Requires non-null params. State is "1" only for statusCode 1; every other code reports
         * "0".
         */
        override fun finish(statusCode: Int, params: Map<String, String?>?) {
            val callbackMethod = jsonObject.optString("callback")
            val socialType = params!!["socialType"]
            val bindInfo = BindInfo(socialType = socialType)
            val jsParams = JSParams(params = bindInfo, state = if (statusCode == 1) "1" else "0", message = params["msg"])
            callback.onFinished(callbackMethod, GsonHolder.getGson().toJson(jsParams))
        }

    }

    class ShareResultCallback(
        private val presenter: GlobalJSPresenter,
        private val callback: JSBridge.ResultCallback,
        private val callbackMethod: String
    ) : SDKCallback() {
        override fun onResult(statusCode: Int, params: Map<String, String?>?) {
            LogHelper.d(presenter.TAG, "shareToSocialApp statusCode = $statusCode")
            // Requires non-null params. Uses the same "1"/"0" state mapping as bind results.
            val bindInfo = BindInfo(socialType = params!!["socialType"])
            val jsParams = JSParams(params = bindInfo, state = if (statusCode == 1) "1" else "0", message = params["msg"])
            callback.onFinished(callbackMethod, GsonHolder.getGson().toJson(jsParams))
        }
    }

    class PurchaseResultCallback(
        private val purchaseInfo: PurchaseInfo,
        private val callback: JSBridge.ResultCallback,
        private val jsMethodName: String?,
    ) : SDKCallback() {

        override fun onResult(statusCode: Int, params: MutableMap<String, String>?) {
            // Purchase state is cleared on every result, success or failure, before anything else.
            // This happens even when no reply reaches the page.
            PurchaseAppStatusManager.endPurchase()
            PurchaseFlowGuard.reset()
            if (statusCode == 1) {
                RiverDataMonitor.getInstance().trackPurchaseSuccess(purchaseInfo)
            }
            // A null map means the page gets no reply at all. Otherwise "result" overwrites any
            // entry with that key; for example, statusCode 1 gives "result" = "1".
            if (params != null) {
                params.put("result", statusCode.toString())
                callback.onFinished(jsMethodName, GsonHolder.getGson().toJson(params))
            }
        }
    }
}

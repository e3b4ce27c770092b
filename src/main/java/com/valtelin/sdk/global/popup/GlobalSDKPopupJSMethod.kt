/*
 * Serves as the JavaScript bridge for one hybrid popup, through which the page loads its ad
 * delivery config, reports load results, hides itself for some days, closes, and runs in-app
 * purchases. Each instance is bound to one TriggerPopupInfo and one popup manager. Handlers update
 * that info (reportData, isNotAllowClose) and forward to the manager, which does the tracking and
 * window work. Results go back to the page through callbackToJS. Purchase calls go through a
 * strategy picked from their JSON parameters, and that strategy gets a context bundling this
 * object's activity, presenter and callbacks.
 */
package com.valtelin.sdk.global.popup

import android.app.Activity
import android.content.MutableContextWrapper
import android.view.View
import android.webkit.JavascriptInterface

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.popup.TriggerPopupInfo
import com.valtelin.sdk.core.webveiew.WebViewPool
import com.valtelin.sdk.floatpopup.GlobalBasePopupManager
import com.valtelin.sdk.global.webview.model.GlobalJSMethod
import com.valtelin.sdk.iap.IAPActivityStrategyContext
import com.valtelin.sdk.iap.IapActivityStrategyFactory
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.popup2.PopupJSInterface
import com.valtelin.sdk.popupprefs.PopupTrackEventUtils

import org.json.JSONObject

/**
 * Hybrid JS 方法类
 */
open class GlobalSDKPopupJSMethod(private val triggerPopupInfo: TriggerPopupInfo, private val popupMgr: GlobalBasePopupManager) : GlobalJSMethod(), PopupJSInterface {
    private val TAG = "GlobalJSPopupMethod"
    /**
     * @param jsCallbackMethod JS方法名
     * @param callbackParams   JS方法返回的参数
     */
    override fun callbackToJS(sdkMethod: String, jsCallbackMethod: String, callbackParams: String) {
        LogHelper.i(TAG, "callbackToJS sdkMethod=$sdkMethod jsCallbackMethod=$jsCallbackMethod callbackParams=$callbackParams")
        // The lambda logs an error only when the message it receives equals the same text passed
        // as the third argument.
        invokeJSMethod(jsCallbackMethod, callbackParams, "destroy webView") { message ->
            if ("destroy webView" == message) {
                LogHelper.e(TAG, "webView was destroy!")
            }
        }
    }

    @JavascriptInterface
    override fun closeWebview() {
        val activity = this.activity
        if (activity != null) {
            // The close is posted to the UI thread, and liveness is checked again inside because
            // the activity can finish between posting and running.
            activity.runOnUiThread(Runnable {
                if (ActivityUtils.isActivityAlive(this.activity)) {
                    popupMgr.closePopupWindow(this.activity!!, triggerPopupInfo.tcaActionId, triggerPopupInfo.eventName, triggerPopupInfo.eventValue, this.webView)
                }
            })
        }
    }

    /**
     * The two lambdas let strategies answer the page through buildErrorResponse and callbackToJS
     * without holding this class, and the last argument tells whether the popup was reopened from
     * the float window.
     */
    override fun createActivityStrategyContext(): IAPActivityStrategyContext =
        IAPActivityStrategyContext(this.activity, this.presenter, this.triggerPopupInfo, this.popupMgr, { code, msg -> buildErrorResponse(code, msg) }, { sdkMethod, jsCallbackMethod, callbackParams -> this.callbackToJS(sdkMethod, jsCallbackMethod, callbackParams) }, this.triggerPopupInfo.isResumedFromFloat)

    /**
     * Prefers the activity behind the pooled WebView tagged with this popup's action id, when that
     * view's context is a MutableContextWrapper whose base is an Activity; in every other case the
     * superclass result is returned.
     */
    override fun getActivity(): Activity? {
        val webView: View? = WebViewPool.getInstance().peekTaggedWebView(this.triggerPopupInfo.tcaActionId)
        webView?.let {
            val ctx = it.context
            if (ctx is MutableContextWrapper) {
                val base = ctx.baseContext
                if (base is Activity) {
                    return base
                }
            }
        }
        return super.getActivity()
    }

    @JavascriptInterface
    override fun gmoCloseScreen() {
        closeWebview()
        popupMgr.trackPopupEvent(this.triggerPopupInfo)
    }

    override fun hideWindowWithinDays(jsonParams: String) {
        LogHelper.i(TAG, "hideWindowWithinDays params = $jsonParams")
        jsonParams?.let {
            var jsonObject: JSONObject
            try {
                jsonObject = JSONObject(jsonParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(TAG, "hideWindowWithinDays Exception = $e")
                return
            }
            // Only checked equal to 1 turns hiding on, and missing keys read as 0 or empty
            // strings, so {"days":3} passes false with 3 days and empty id and event strings.
            val isChecked = jsonObject.optInt("checked")
            val days = jsonObject.optInt("days")
            val popupIds = jsonObject.optString("popupIds")
            val popupEvent = jsonObject.optString("popupEvent")
            popupMgr.setHide(LAASGlobalApplicationProxy.getContext(), isChecked == 1, days, popupIds, popupEvent, this.triggerPopupInfo)
        }
    }

    override fun initPopupInfo(jsonParams: String?) {
        LogHelper.i(TAG, "initPopupInfo tcaActionId=${this.triggerPopupInfo.tcaActionId} params=$jsonParams")
        // A null argument fails with code -10 and unparsable JSON fails with code -11, and both
        // return before anything is sent back through callbackToJS.
        if (null == jsonParams) {
            popupMgr.trackShowFailedAndCallback(this.triggerPopupInfo, -10, "initPopupInfo" + "失败，前端透传的JS参数为空！")
            return
        }
        val jsonParamsObject: JSONObject
        try {
            jsonParamsObject = JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "initPopupInfo tcaActionId=${this.triggerPopupInfo.tcaActionId} Exception = $e")
            popupMgr.trackShowFailedAndCallback(this.triggerPopupInfo, -11, "initPopupInfo" + "失败，前端透传的JS参数不合法！")
            return
        }
        val reportData = PopupTrackEventUtils.parseReportData(jsonParamsObject)
        // Preload tracking runs only when reportData could be parsed, using the ads matched for
        // this event name and action id joined into one id string.
        if (null != reportData) {
            this.triggerPopupInfo.reportData = reportData
            LogHelper.i(TAG, "initPopupInfo tcaActionId=${this.triggerPopupInfo.tcaActionId} reportData=$reportData")
            PopupTrackEventUtils.trackPreloadingWindow(popupMgr.joinAdIds(popupMgr.getMatchedAds(this.triggerPopupInfo.eventName, this.triggerPopupInfo.tcaActionId)), this.triggerPopupInfo.eventName, this.triggerPopupInfo.eventValue, this.triggerPopupInfo.tcaActionId, this.triggerPopupInfo.extParams)
        }
        val jsCallbackMethod = jsonParamsObject.optString("callback") //webview的方法名
        //初始化默认广告数据
        val deliveryConfig = injectResumedFromFloatIfNeeded(popupMgr.buildDeliveryConfig(this.triggerPopupInfo))
        LogHelper.d(TAG, "initPopupInfo tcaActionId=${this.triggerPopupInfo.tcaActionId} callback js params = $deliveryConfig")
        //将广告数据以及交付行为回调JS
        callbackToJS("initPopupInfo", jsCallbackMethod, deliveryConfig?:"")
    }

    override fun notifyVisit(jsonParams: String?) {
        LogHelper.i(TAG, "notifyVisit params = $jsonParams")
        popupMgr.setSdkParams(jsonParams)
    }

    override fun onPopupWindowFinished(jsonParams: String?) {
        LogHelper.i(TAG, "onPopupWindowFinished tcaActionId=${this.triggerPopupInfo.tcaActionId} jsonParams=$jsonParams ")

        // Null, empty and invalid JSON all become a null object, so every read below falls back to
        // 0, and the popup is then handled as a normal finish.
        val jsonParamsObject: JSONObject? = try {
            if (jsonParams.isNullOrEmpty()) null else JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "onPopupWindowFinished tcaActionId=${this.triggerPopupInfo.tcaActionId} invalid json!!e=${e.message}")
            null
        }
        try {
            val reportData = PopupTrackEventUtils.parseReportData(jsonParamsObject)
            if (null != reportData) {
                this.triggerPopupInfo.reportData = reportData
                LogHelper.i(TAG, "onPopupWindowFinished tcaActionId=${this.triggerPopupInfo.tcaActionId} reportData=$reportData")
            }
            // For example {"isRefusedClosed":1} sets isNotAllowClose to true, while a missing key
            // or a null object gives false.
            val notAllowClose = (jsonParamsObject?.optInt("isRefusedClosed", 0) ?: 0) == 1
            this.triggerPopupInfo.isNotAllowClose = notAllowClose
            val isLoadSuccess = (jsonParamsObject?.optInt("isFailed", 0) ?: 0) == 1
            LogHelper.d(TAG, "onPopupWindowFinished tcaActionId=${this.triggerPopupInfo.tcaActionId} isNotAllowClose:$notAllowClose isFailed:$isLoadSuccess")
            // An isFailed value of 1 takes the failure path with a code and message, and any other
            // value goes to the manager's normal finish.
            if (!isLoadSuccess) {
                popupMgr.onPopupWindowFinished(this.triggerPopupInfo)
            } else {
                var msg: String? = jsonParamsObject?.optString("msg")
                if (msg.isNullOrEmpty()) {
                    msg = "Error during popup！"
                }
                val result = jsonParamsObject?.optString("result")
                // A missing result reads as an empty string, which, like any non-numeric text,
                // fails toInt and yields -99, while "3" yields 3.
                val code = try {
                    result?.toInt() ?: -99
                } catch (e: Exception) {
                    -99
                }
                LogHelper.w(TAG, "onPopupWindowFinished tcaActionId=${this.triggerPopupInfo.tcaActionId} code:$code msg:$msg")
                popupMgr.notifyPopupFailed(this.triggerPopupInfo, code, msg)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "onPopupWindowFinished tcaActionId=${this.triggerPopupInfo.tcaActionId} Exception = $e")
        }
    }

    override fun queryProductDetails(jsonParams: String) {
        LogHelper.i(TAG, "queryProductDetails tcaActionId=${this.triggerPopupInfo.tcaActionId} jsonParams = $jsonParams")
        // The strategy is chosen from the same JSON it then receives, and a fresh context is built
        // for each call.
        val strategy = IapActivityStrategyFactory.createStrategy(jsonParams)
        strategy.queryProductDetails(createActivityStrategyContext(), jsonParams)
    }

    override fun startInAppPurchase(jsonParams: String) {
        LogHelper.i(TAG, "startInAppPurchase tcaActionId=${this.triggerPopupInfo.tcaActionId} jsonParams=$jsonParams")
        val strategy = IapActivityStrategyFactory.createStrategy(jsonParams)
        strategy.startInAppPurchase(createActivityStrategyContext(), jsonParams)
    }

    /**
     * Only popups reopened from the float window are changed. For example {"a":1} becomes
     * {"a":1,"isUserEvoke":"1","popupSource":"floatWindow"}, a null or empty config becomes just
     * those two keys, and a config that fails to parse is returned unchanged.
     */
    private fun injectResumedFromFloatIfNeeded(popupConfig: String?): String? {
        if (!this.triggerPopupInfo.isResumedFromFloat) return popupConfig
        return try {
            val json = if (!popupConfig.isNullOrEmpty()) JSONObject(popupConfig) else JSONObject()
            json.put("isUserEvoke", "1")
            json.put("popupSource", "floatWindow")
            json.toString()
        } catch (e: Exception) {
            LogHelper.w(TAG, "injectResumedFromFloatIfNeeded: parse popupConfig failed, e=${e.message}")
            popupConfig
        }
    }
}

/*
 * Bridges calls from a web page into the SDK. Each handler logs its raw JSON string and forwards
 * it, with the host activity or web view where needed, to one GlobalJSPresenter. Handlers that
 * must answer the page pass a lambda that routes a (method name, params) pair back through
 * invokeJSMethod, so the presenter can reply whenever it is ready. Purchase handlers instead build
 * an IAPActivityStrategyContext and hand it to a new NormalIapActivityStrategy. A few handlers do
 * their work here: syncPageData stores one checked key in FrontendDataStore, trackLoadEnd sends a
 * map to EventTracker, and improveUserInfoSuccess finishes the activity with
 * RESULT_FINISH_USER_INFO.
 */
package com.valtelin.sdk.global.webview.model

import android.webkit.JavascriptInterface
import com.valtelin.sdk.account.GlobalJSPresenter
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.consent.AdmobConsentHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.core.webveiew.SDKWebView
import com.valtelin.sdk.core.webveiew.model.SDKJSMethod
import com.valtelin.sdk.global.purchase.manager.sync.EnrichmentPageConfig
import com.valtelin.sdk.iap.IAPActivityStrategyContext
import com.valtelin.sdk.iap.NormalIapActivityStrategy
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.pagedata.FrontendDataStore
import com.valtelin.sdk.tracking.EventTracker
import org.json.JSONException
import org.json.JSONObject

open class GlobalJSMethod : SDKJSMethod() {

    private val TAG = "GlobalJSMethod"
    /**
     * Every handler reaches the SDK through this single presenter, so a subclass that overrides it
     * changes the target of all of them, including the purchase context built in
     * createActivityStrategyContext.
     */
    protected open val presenter = GlobalJSPresenter()

    /**
     * The presenter gets a reply lambda instead of a return value, so the page only receives a
     * result when the presenter calls that lambda with a JS method name and its params.
     */
    fun bindAccount(jsonParams: String?) {
        LogHelper.i(TAG, "bindAccount params = $jsonParams")
        presenter.bindAccount(
            activity,
            jsonParams
        ) { jsMethodName, jsParams ->
            invokeJSMethod(jsMethodName, jsParams)
        }
    }

    /**
     * The code is stored as a string, not a number: errorCode 1001 with "fail" gives
     * {"result":"1001","msg":"fail"}. It is protected and non-open, and
     * createActivityStrategyContext wraps it so purchase errors share this shape.
     */
    protected fun buildErrorResponse(errorCode: Int, errorMsg: String): String {
        val rs = JSONObject()
        rs.put("result", errorCode.toString())
        rs.put("msg", errorMsg)
        return rs.toString()
    }

    /**
     * sdkMethod only appears in the log; just jsCallbackMethod and callbackParams reach
     * invokeJSMethod, so a subclass override is the place to act on which SDK call is answering.
     */
    open fun callbackToJS(
        sdkMethod: String,
        jsCallbackMethod: String,
        callbackParams: String
    ) {
        LogHelper.i(
            TAG,
            "callbackToJS sdkMethod=$sdkMethod jsCallbackMethod=$jsCallbackMethod callbackParams=$callbackParams"
        )
        invokeJSMethod(jsCallbackMethod, callbackParams)
    }

    /**
     * 人机验证取消回调
     * @param jsonParams String
     */
    @JavascriptInterface
    open fun captchaVerifyCancel(jsonParams: String?) {
        // The three captcha handlers carry @JavascriptInterface, so page script can call them
        // directly on the bridge object; they send no reply to the page.
        presenter.captchaVerifyCancel(activity, jsonParams)
    }

    /**
     * 人机验证失败回调
     * @param jsonParams String
     */
    @JavascriptInterface
    open fun captchaVerifyFailed(jsonParams: String?) {
        presenter.captchaVerifyFailed(activity, jsonParams)
    }

    /**
     * 人机验证成功回调
     * @param jsonParams String
     */
    @JavascriptInterface
    open fun captchaVerifySuccess(jsonParams: String?) {
        presenter.captchaVerifySuccess(activity, jsonParams)
    }

    fun changeStoreStatus(jsonParams: String?) {
        LogHelper.i(TAG, "changeStoreStatus=$jsonParams")
        presenter.changeStoreStatus(jsonParams)
    }

    fun checkNoticePerm(jsonParams: String) {
        LogHelper.i(TAG, "checkNoticePerm$jsonParams")
        presenter.checkNoticePerm(
            activity,
            jsonParams
        ) { jsMethodName, jsParams -> invokeJSMethod(jsMethodName, jsParams) }
    }

    /**
     * jsonParams is ignored; only the activity goes to the presenter.
     */
    fun clearVideoCache(jsonParams: String?) {
        presenter.clearVideoCache(activity)
    }

    @JavascriptInterface
    open fun closeWebview() {
        LogHelper.i(TAG, "closeWebview")
        // JavascriptInterface calls arrive on a WebView background thread, so the close is posted
        // to the UI thread. If activity is null, nothing is posted and the call does nothing.
        activity?.runOnUiThread {
            presenter.closeWebview(activity)
        }

    }

    fun compressVideoConfig(jsonParams: String?) {
        presenter.compressVideoConfig(jsonParams)
    }

    fun copyText(jsonParams: String?) {
        presenter.copyText(activity, jsonParams)
    }

    /**
     * A new context is built on every call. Error and callback lambdas go through the overridable
     * buildErrorResponse and callbackToJS, so subclass overrides apply to purchase flows too. The
     * popup info and popup manager are left null here.
     */
    protected open fun createActivityStrategyContext(): IAPActivityStrategyContext {
        return IAPActivityStrategyContext(
            activity,
            presenter,
            triggerPopupInfo = null,
            popupMgr = null,
            buildErrorResponse = { code, msg -> buildErrorResponse(code, msg) },
            callbackToJS = { sdkMethod, jsMethod, params -> callbackToJS(sdkMethod, jsMethod, params) }
        )
    }

    /**
     * Unlike the no-argument gmoCloseScreen, which goes to the presenter, this overload finishes
     * the activity through improveUserInfoSuccess.
     */
    fun gmoCloseScreen(jsonParams: String) {
        LogHelper.i(TAG, "gmoCloseScreen")
        improveUserInfoSuccess(jsonParams)
    }

    fun hideNavigationView(jsonParams: String) {
        LogHelper.i(TAG, "hideNavigationView$jsonParams")
        presenter.hideNavigationView(
            activity, webView, jsonParams
        ) { jsMethodName, jsParams -> invokeJSMethod(jsMethodName, jsParams) }
    }

    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    open fun hideWindowWithinDays(jsonParams: String) {
        LogHelper.i(TAG, "hideWindowWithinDays params = $jsonParams")
        presenter.hideWindowWithinDays(activity, jsonParams)
    }

    fun improveUserInfoSuccess(jsonParams: String?) {
        LogHelper.i(TAG, "improveUserInfoSuccess")
        // setResult must run before finish for the caller to receive code 100 in its activity
        // result. Both run on the UI thread, and jsonParams is not read.
        activity?.runOnUiThread {
            activity?.setResult(RESULT_FINISH_USER_INFO)
            activity?.finish()
        }
    }

    fun initPageInfo(jsonParams: String) {
        LogHelper.i(TAG, "initPageInfo params = $jsonParams")
        presenter.initPageInfo(
            activity,
            jsonParams
        ) { jsMethodName, jsParams -> invokeJSMethod(jsMethodName, jsParams) }
    }

    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    open fun initPopupInfo(jsonParams: String?) {
        LogHelper.i(TAG, "initPopupInfo params = $jsonParams")
        presenter.initPopupInfo(
            activity, jsonParams
        ) { jsMethodName, jsParams -> invokeJSMethod(jsMethodName, jsParams) }
    }

    fun logout(jsonParams: String?) {
        LogHelper.i(TAG, "logout")
        presenter.logout(activity)
    }

    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    open fun notifyVisit(jsonParams: String?) {
        LogHelper.i(TAG, "notifyVisit params = $jsonParams")
        presenter.notifyVisit(jsonParams)
    }

    /**
     * Description H5 通知 SDK 弹窗页面已结束
     */
    @Deprecated("已废弃，转移到GlobalSDKPopupJSMethod")
    @Throws(JSONException::class)
    open fun onPopupWindowFinished(jsonParams: String?) {
        LogHelper.i(TAG, "onPopupWindowFinished")
        // With no web view the call is dropped silently and the presenter is never told.
        webView?.let { presenter.onPopupWindowFinished(activity, it, jsonParams) }
    }

    /**
     * Description H5 通知 SDK 将星级评价页面资源释放掉
     */
    fun onWebRateFinished(jsonParams: String?) {
        LogHelper.i(TAG, "onWebRateFinished")
        // Same rule as onPopupWindowFinished: a null webView skips the presenter call.
        webView?.let { presenter.onWebRateFinished(activity, it, jsonParams) }
    }

    open fun openAdmobConsent(jsonParams: String) {
        LogHelper.i(TAG, "openAdmobConsent:$jsonParams")
        // A new AdmobConsentHelper is made on every call; jsonParams is only logged.
        AdmobConsentHelper().showConsentForm(activity)
    }

    fun openAppSystemSetting(jsonParams: String?) {
        LogHelper.i(TAG, "openAppSystemSetting$jsonParams")
        presenter.openAppSystemSetting(activity)
    }

    fun openBrowser(jsonParams: String?) {
        LogHelper.i(TAG, "openBrowser params = $jsonParams")
        // Shares openLink with openWebView but passes true where openWebView passes false, and
        // calls it on the current thread rather than posting it to the UI thread.
        presenter.openLink(activity, jsonParams, true)
    }

    fun openSharePanel(jsonParams: String) {
        presenter.showSharePanel(activity, jsonParams) { jsMethodName, jsParams ->
            invokeJSMethod(jsMethodName, jsParams)
        }
    }

    fun openStoreRate(jsonParams: String) {
        LogHelper.i(TAG, "openStoreRate$jsonParams")
        presenter.openStoreRate(activity, jsonParams)
    }

    /**
     * 打开新webview
     */
    fun openWebView(jsonParams: String) {
        LogHelper.i(TAG, "openWebView=$jsonParams")
        activity?.runOnUiThread {
            presenter.openLink(activity, jsonParams, false)
        }

    }

    fun pushDetect(jsonParams: String) {
        LogHelper.i(TAG, "pushDetect$jsonParams")
        presenter.pushDetect(
            activity, jsonParams
        ) { jsMethodName, jsParams ->
            invokeJSMethod(
                jsMethodName, jsParams
            )
        }
    }

    /**
     * 触发推送引导操作
     */
    fun pushGuideOperate(jsonParams: String) {
        LogHelper.i(TAG, "pushGuideOperate$jsonParams")
        presenter.pushGuideOperate(activity, jsonParams) { jsMethodName, jsParams ->
            invokeJSMethod(jsMethodName, jsParams)
        }
    }

    fun pushOpStack(jsonParams: String) {
        LogHelper.i(TAG, "pushOpStack=$jsonParams")
        presenter.pushOpStack(jsonParams)
    }

    /**
     * H5请求商品详情接口
     */
    open fun queryProductDetails(jsonParams: String) {
        LogHelper.i(TAG, "queryProductDetails params = $jsonParams")
        // A new strategy and a new context are built for each query, so queries and purchases
        // share no strategy state; replies go through buildErrorResponse and callbackToJS.
        NormalIapActivityStrategy().queryProductDetails(createActivityStrategyContext(), jsonParams)
    }

    fun share(jsonParams: String) {
        LogHelper.i(TAG, "share params=$jsonParams")
        presenter.share(activity, jsonParams) { jsMethodName, jsParams ->
            invokeJSMethod(jsMethodName, jsParams)
        }
    }

    fun shareToSocialAPP(jsonParams: String) {
        presenter.shareToSocialApp(activity, jsonParams) { jsMethodName, jsParams ->
            invokeJSMethod(jsMethodName, jsParams)
        }
    }

    /**
     * H5发起商品购买
     */
    open fun startInAppPurchase(jsonParams: String) {
        LogHelper.i(TAG, "startInAppPurchase params = $jsonParams")
        NormalIapActivityStrategy().startPurchase(createActivityStrategyContext(), jsonParams)
    }

    fun startNetDetect(jsonParams: String) {
        LogHelper.i(TAG, "startNetDetect params = $jsonParams")
        presenter.startNetDetect(activity)
    }

    fun startPayPage(jsonParams: String) {
        LogHelper.i(TAG, "startPayPage params = $jsonParams")
        // as? turns a missing entry or a value of another type into null, so the presenter may get
        // null for either argument instead of this line throwing.
        val purchaseInfo = extraData?.getSerializableData("purchase_info") as? PurchaseInfo
        val pageConfig = extraData?.getSerializableData("pageConfig") as? EnrichmentPageConfig
        presenter.openRecharge(activity, jsonParams, purchaseInfo, pageConfig)
    }

    fun switchAccount(jsonParams: String) {
        LogHelper.i(TAG, "swittchAccount params = $jsonParams")
        presenter.switchAccount(activity, jsonParams) { jsMethodName, jsParams ->
            invokeJSMethod(jsMethodName, jsParams)
        }
    }

    fun syncPageData(jsonParams: String) {
        LogHelper.i(TAG, "syncPageData params = $jsonParams")
        // Only the parse sits inside runCatching; an exception thrown by saveString inside
        // onSuccess is not caught here and reaches the caller.
        runCatching {
            JSONObject(jsonParams)
        }.onSuccess { json ->
            // 只处理第一个 key
            val key: String? = json.keys().takeIf { it.hasNext() }?.next()
            // Empty object {} yields no key, so nothing is saved and nothing is logged. For
            // {"level-1":"abc","b":"x"}, if the iterator yields "level-1" first, it passes the
            // pattern and "abc" is saved; "b" is ignored.
            if (key != null) {
                // key 白名单校验：仅允许字母数字下划线 + 连字符，拒绝特殊字符或可疑格式
                if (!key.matches(Regex("[a-zA-Z0-9_\\-]+"))) {
                    LogHelper.w(TAG, "syncPageData: invalid key '$key', rejected")
                } else {
                    // optString returns the value's text form, so a nested object is stored as its
                    // JSON string. When activity is null the application context from
                    // LAASGlobalApplicationProxy is used instead.
                    val data = json.optString(key)
                    FrontendDataStore.getInstance().saveString(activity?.applicationContext ?: LAASGlobalApplicationProxy.getContext(), key, data)
                }
            }
        }.onFailure { e ->
            LogHelper.e(TAG, "syncPageData JSON parse failed", e)
        }
    }

    /**
     * <p>Description: 同步平台ID绑定信息</p>
     */
    open fun syncPlatformIDBindInfo(jsonParams: String) {
        LogHelper.i(TAG, "syncPlatformIDBindInfo params = $jsonParams")
        presenter.syncPlatformIdBindInfo(activity, jsonParams)
    }

    fun trackEvent(jsonParams: String) {
        LogHelper.i(TAG, "trackEvent params = $jsonParams")
        presenter.trackEvent2(jsonParams)
    }

    open fun trackLoadEnd(jsonParams: String) {
        LogHelper.i(TAG, "trackLoadEnd params = $jsonParams")
        try {
            // Gson reads JSON numbers into a Map as Double, so {"cost":120} becomes cost=120.0.
            // Malformed input, or input that parses to null, throws; the catch only prints the
            // trace, and nothing is tracked.
            val map = GsonProvider.gson.fromJson(jsonParams, Map::class.java) as MutableMap<String, Any>
            if (map["url"] == null) {
                // Fills url only when it is absent or null; if the web view reference yields null,
                // the url becomes an empty string.
                map["url"] = (mWebViewWF.get() as SDKWebView?)?.url ?: ""
            }
            EventTracker.track(activity, map)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Description H5 请求上传加载状态数据
     */
    fun trackLoadTime(jsonParams: String) {
        LogHelper.i(TAG, "trackLoadTime params = $jsonParams")
        // The web view reference may yield null here; the presenter receives it as is.
        presenter.trackLoadTime(jsonParams, mWebViewWF.get())
    }

    fun trackSelectThird(params: String?) {
        LogHelper.i(TAG, "trackSelectThird")
        // params is ignored; the same two extraData entries as in startPayPage feed the presenter.
        val purchaseInfo = extraData?.getSerializableData("purchase_info") as? PurchaseInfo
        val pageConfig = extraData?.getSerializableData("pageConfig") as? EnrichmentPageConfig
        presenter.trackSelectThird(purchaseInfo, pageConfig)
    }

    fun unbindAccount(jsonParams: String) {
        LogHelper.i(TAG, "unbindAccount params = $jsonParams")
        presenter.unbindAccount(
            activity,
            jsonParams
        ) { jsMethodName, jsParams -> invokeJSMethod(jsMethodName, jsParams) }
    }

    /**
     * Description H5 更新红点状态
     */
    open fun updateRedDot(jsonParams: String?) {
        presenter.updateRedDot(activity, jsonParams)
    }

    fun uploadLog(jsonParams: String?) {
        LogHelper.i(TAG, "uploadLog params = $jsonParams")
        presenter.uploadLog(activity, jsonParams)
    }

    /**
     * JS通知sdk, 协议查看完成
     */
    open fun viewProtocolFinish(jsonParams: String) {
        LogHelper.i(TAG, "viewProtocolFinish:$jsonParams")
        presenter.viewProtocolFinish(activity.applicationContext, jsonParams)
    }

    open fun closeWebview(jsonParams: String) {
        // jsonParams is dropped and the call goes to the annotated no-argument version, so it also
        // posts to the UI thread.
        closeWebview()
    }

    @JavascriptInterface
    open fun gmoCloseScreen() {
        presenter.gmoCloseScreen(activity)
    }

    companion object {
        /**
         * Result code set by improveUserInfoSuccess, and so also by gmoCloseScreen(jsonParams),
         * before the activity finishes.
         */
        const val RESULT_FINISH_USER_INFO: Int = 100
    }
}

/*
 * Holds a network request back until the user passes a web captcha, then resends it with the
 * captcha proof attached. requestCaptcha posts the captcha dialog to the main thread and stores
 * the request's URL, method, copied params, progress flag and callback in pendingRequest.
 * onCaptchaResult then routes by outcome. Success rebuilds and enqueues the stored request with
 * the ticket and random string added. Failure or cancel hands a result to any registered login
 * callback and records a monitoring event. Only one dialog reference and one pending request are
 * held, so a new requestCaptcha replaces the previous one.
 */
package com.valtelin.sdk.captcha

import android.app.Activity
import com.valtelin.sdk.callback.JsonCallback
import com.valtelin.sdk.callback.ResultDispatcher
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.global.login.view.GlobalWebCaptchaDialog
import com.valtelin.sdk.http.NetRequestManager
import com.valtelin.sdk.http.NetRequestMessage
import com.valtelin.sdk.json.TaskExecutor
import com.valtelin.sdk.helper.SDKLocaleUtil
import com.valtelin.sdk.userinfo.CaptchaVerifyResult
import com.valtelin.sdk.userinfo.RequestData
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * A singleton, so the dialog reference and pending request are shared by every caller of these
 * methods.
 */
object CaptchaHelper {

    // 弹窗实例
    private var dialogRef: WeakReference<GlobalWebCaptchaDialog>? = null

    // 暂存待提交的请求
    private var pendingRequest: RequestData? = null

    // 获取国家码与语言码的映射
    private val countryToLanguage: Map<String, String> = mapOf(
        "CN" to "zh-cn",
        "TW" to "zh-tw",
        "SA" to "ar",
        "ID" to "id",
        "NL" to "en"
    )

    // 显示弹窗
    private fun showDialog(activity: Activity) {
        // Only a weak reference to the new dialog is kept, so every later get() may return null
        // and the safe calls then do nothing.
        dialogRef = WeakReference(GlobalWebCaptchaDialog(activity))
        dialogRef?.get()?.show()
    }

    // 关闭弹窗
    private fun dismissDialog() {
        dialogRef?.get()?.dismiss()
        // Clearing the reference makes a repeated dismiss a no-op.
        dialogRef = null
    }

    private fun invokeAction(action: () -> Unit) {
        action.invoke()
    }

    // 请求验证码
    fun requestCaptcha(activity: Activity, netRequestMessage: NetRequestMessage, realCallback: JsonCallback<*>) {
        // 显示验证码弹窗
        showDialogOnUi(activity)

        // The params are copied into a new map, so later changes to netRequestMessage's map do not
        // reach the stored request.
        val paramMap = HashMap<String, String>()
        paramMap.putAll(netRequestMessage.requestParams)
        // The show is only posted, while this store runs at once, so the request is in place
        // before the user can answer the dialog. Any earlier pending request is overwritten.
        pendingRequest = RequestData(
            netRequestMessage.url,
            netRequestMessage.requestMethod,
            paramMap,
            netRequestMessage.shouldShowProgress(),
            realCallback
        )
    }

    // 验证码校验结果回调
    fun onCaptchaResult(activity: Activity, captchaResult: CaptchaVerifyResult) {
        when (captchaResult) {
            CaptchaVerifyResult.SUCCESS -> {
                // 验证码校验成功
                submitCaptchaTicket(activity, captchaResult.ticket, captchaResult.randStr)
            }
            // The result's validate, extra and message fill reportVerifyFailed's appId, errorCode
            // and errorMessage in that order.
            CaptchaVerifyResult.FAIL -> {
                // 验证码校验失败
                reportVerifyFailed(
                    captchaResult.validate,
                    captchaResult.extra,
                    captchaResult.message
                )
            }
            CaptchaVerifyResult.CANCEL -> {
                // 用户取消验证
                reportVerifyCancel(activity, captchaResult.validate)
            }
        }
    }

    /**
     * The country code is looked up first and the language code is the fallback. For example, a
     * locale with country TW gives "zh-tw", one with country NL gives "en" whatever its language,
     * and fr-FR gives "fr".
     */
    fun getLocaleLanguage(appLocale: Int): String {
        val locale: Locale = SDKLocaleUtil.getLocale(appLocale)
        return if (countryToLanguage.containsKey(locale.country)) {
            countryToLanguage[locale.country].toString()
        } else {
            locale.language
        }
    }

    // 提交验证码ticket
    private fun submitCaptchaTicket(context: Activity, captchaTicket: String, captchaRandstr: String) {

        // The stored request is read once. If nothing is pending, no request is sent, but the
        // dialog is still closed below.
        val cachedRequest = pendingRequest

        // 重新构造请求
        if (cachedRequest != null) {
            val netRequestMessage = NetRequestMessage.obtain()
            netRequestMessage.context = context
            netRequestMessage.url = cachedRequest.url
            netRequestMessage.requestMethod = cachedRequest.requestMethod

            // toMutableMap copies the stored params, so adding the captcha keys leaves
            // pendingRequest unchanged. An existing key of the same name is overwritten.
            val requestParam: MutableMap<String, String> = cachedRequest.params.toMutableMap()
            requestParam["tcCaptchaTicket"] = captchaTicket
            requestParam["tcCaptchaRandstr"] = captchaRandstr
            netRequestMessage.requestParams = requestParam

            netRequestMessage.setShowProgress(cachedRequest.isShowProgress)
            // The original callback is reattached, so the caller of requestCaptcha receives the
            // response of the resubmitted request.
            netRequestMessage.callback = cachedRequest.callback

            // 重新提交网络请求
            NetRequestManager.getInstance().enqueue(netRequestMessage)
        }

        // 关闭弹窗
        dismissDialogOnUi()
    }

    // 回调验证失败
    private fun reportVerifyFailed(appId: String, errorCode: String, errorMessage: String) {

        // 回调失败
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            // removeCallback takes the login callback out, so it is handed only one result. With
            // code 0, errorCode "E1" and message "bad", the text is
            // "doCaptchaVerifyFail,errorCode:E1,errorMessage:bad". If the removed object is not an
            // SDKCallback, null is passed.
            val loginCallback = SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            // 回调到游戏层
            ResultDispatcher.dispatch(
                0,
                ("doCaptchaVerifyFail," + "errorCode:" + errorCode) + "," + "errorMessage:" + errorMessage,
                if (loginCallback is SDKCallback) loginCallback else null
            )
        }

        // 上报验证失败事件
        RiverDataMonitor.getInstance().trackCaptchaVerifyFailed(appId, errorCode, errorMessage)
    }

    // 回调验证取消
    private fun reportVerifyCancel(activity: Activity, appId: String) {
        // 回调取消
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            // Cancel is reported with code -1 and the localized "r1_user_cancel" string, again
            // removing the callback so it fires once.
            val loginCallback = SDKCallbackInstance.getInstance().removeCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)
            // 回调到游戏层
            ResultDispatcher.dispatch(
                -1,
                ResourceUtils.getString(activity, "r1_user_cancel"),
                if (loginCallback is SDKCallback) loginCallback else null
            )
        }

        // 上报验证取消事件
        RiverDataMonitor.getInstance().trackCaptchaVerifyCancel(appId)

        // 关闭弹窗
        dismissDialogOnUi()
    }

    /**
     * A null activity means no dialog is shown.
     */
    private fun showDialogOnUi(activity: Activity?) {
        activity?.let {
            postToUiThread { showDialog(it) }
        }
    }

    private fun dismissDialogOnUi() {
        postToUiThread {
            dismissDialog()
        }
    }

    /**
     * Every show and dismiss goes through TaskExecutor's main-thread runner.
     */
    private fun postToUiThread(action: () -> Unit) {
        TaskExecutor.getInstance().runOnMainThread {
            invokeAction(action)
        }
    }

}

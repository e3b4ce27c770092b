/*
 * Coordinates a captcha check for a network request that needs one. startCaptcha shows the captcha
 * dialog on the main thread and stores a copy of the request as the single pending request.
 * handleCaptchaResult later routes the outcome: success resends the pending request with the
 * captcha ticket and random string added, while failure and cancel report to a registered login
 * callback and to RiverDataMonitor. Showing and dismissing the dialog both go through
 * ExecutorManager's main-thread runner, and the dialog is held only weakly.
 */
package com.valtelin.sdk.locale

import android.app.Activity
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.callback.CallbackUtils
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.global.login.view.GlobalWebCaptchaDialog
import com.valtelin.sdk.helper.SDKLocaleUtil
import com.valtelin.sdk.callback.SimpleCallback as NetCallback
import com.valtelin.sdk.http2.NetRequestManager
import com.valtelin.sdk.http2.NetRequestMessage
import com.valtelin.sdk.data2.CaptchaVerifyResult
import com.valtelin.sdk.data2.RequestData
import com.valtelin.sdk.util.ExecutorManager
import java.lang.ref.WeakReference
import java.util.Locale

object CaptchaManager {

    /** The manager itself, for callers that ask for the instance. */
    @JvmStatic
    fun getInstance(): CaptchaManager = this

    /**
     * Held weakly so this process-wide object does not keep the dialog, and with it the activity,
     * alive. If the dialog has been collected, dismissal simply finds nothing.
     */
    private var captchaDialogRef: WeakReference<GlobalWebCaptchaDialog>? = null
    private var currentRequest: RequestData? = null
    /**
     * Overrides keyed by country code; for other countries getLocaleCode falls back to the plain
     * language code. A locale with country TW gives zh-tw, while one with language fr and country
     * FR gives fr.
     */
    private val LANGUAGE_CODES = mapOf(
        "CN" to "zh-cn",
        "TW" to "zh-tw",
        "SA" to "ar",
        "ID" to "id",
        "NL" to "en"
    )

    fun startCaptcha(activity: Activity?, netRequestMessage: NetRequestMessage, realCallback: NetCallback<*>) {
        showDialog(activity)
        val params: MutableMap<String, String> = HashMap()
        // A null parameter map becomes empty. Copying into a new HashMap keeps the stored request
        // apart from later changes to the message's map.
        params.putAll(netRequestMessage.requestParams ?: emptyMap())
        val request = RequestData(
            netRequestMessage.url,
            netRequestMessage.requestMethod,
            params,
            netRequestMessage.isShowingProgress,
            realCallback
        )
        currentRequest = request
    }

    private fun showCaptchaDialog(context: Activity) {
        captchaDialogRef = WeakReference(GlobalWebCaptchaDialog(context))
        val dialog = captchaDialogRef!!.get()
        dialog?.show()

    }

    private fun dismissCaptchaDialog() {
        if (captchaDialogRef != null) {
            val dialog: GlobalWebCaptchaDialog? = captchaDialogRef!!.get()
            dialog?.dismiss()
        }
        captchaDialogRef = null
    }

    fun handleCaptchaResult(context: Activity?, captchaResult: CaptchaVerifyResult) {
        if (captchaResult == CaptchaVerifyResult.SUCCESS) {
            onCaptchaSuccess(context, captchaResult.ticket, captchaResult.randStr)
        } else if (captchaResult == CaptchaVerifyResult.FAIL) {
            // The result's sessionId, signature and extraData are passed on as appId, errorCode
            // and errorMessage.
            reportVerifyFailed(captchaResult.sessionId, captchaResult.signature, captchaResult.extraData)
        } else if (captchaResult == CaptchaVerifyResult.CANCEL) {
            onCaptchaCancel(context, captchaResult.sessionId)
        }
    }

    fun getLocaleCode(appLocale: Int): String {
        val locale: Locale = SDKLocaleUtil.getLocale(appLocale)
        if (LANGUAGE_CODES.containsKey(locale.country)) {
            return LANGUAGE_CODES[locale.country].toString()
        } else {
            return locale.language
        }
    }

    private fun onCaptchaSuccess(context: Activity?, captchaTicket: String, captchaRandstr: String) {
        val request = currentRequest
        // Without a pending request nothing is resent, and only the dialog is closed.
        if (request != null) {
            // Resend the pending request with the captcha ticket attached
            val realMessage2 = NetRequestMessage.obtain()
            realMessage2.context = context
            realMessage2.url = request.url
            realMessage2.setRequestMethod(request.requestMethod)
            // The stored params are copied, so the ticket fields never enter currentRequest and a
            // later success starts again from the original parameters.
            val params = request.params.toMutableMap()
            params["tcCaptchaTicket"] = captchaTicket
            params["tcCaptchaRandstr"] = captchaRandstr
            realMessage2.requestParams = params
            realMessage2.setShowProgress(request.isShowProgress)
            // The retried message keeps the original callback, so the code that started the
            // captcha receives the retried response.
            realMessage2.callback = request.callback
            NetRequestManager.getInstance().enqueueRequest(realMessage2)
        }
        dismissDialog()
    }

    private fun reportVerifyFailed(appId: String, errorCode: String?, errorMessage: String?) {
        // The login callback is removed before it is called, so later checks on this path find
        // none. With no callback registered, only the monitor is told. Failure is reported with
        // code 0.
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            val loginCallback: SDKCallback? = SDKCallbackInstance.getInstance().removeCallback(
                SDKCallbackInstance.SDKCallbackType.LOGIN
            ) as? SDKCallback
            CallbackUtils.dispatchResult(
                0,
                "doCaptchaVerifyFail,errorCode:$errorCode,errorMessage:$errorMessage",
                loginCallback
            )
        }
        RiverDataMonitor.getInstance().trackCaptchaVerifyFailed(appId, errorCode, errorMessage)
    }

    private fun showDialog(activity: Activity?) {
        if (activity != null) {
            runOnMainThread { showCaptchaDialog(activity) }
        }
    }

    private fun onCaptchaCancel(context: Activity?, appId: String) {
        if (SDKCallbackInstance.getInstance().hasCallback(SDKCallbackInstance.SDKCallbackType.LOGIN)) {
            val loginCallback = SDKCallbackInstance.getInstance().removeCallback(
                SDKCallbackInstance.SDKCallbackType.LOGIN
            ) as? SDKCallback
            // Cancel is reported with code -1 and the localized r1_user_cancel string.
            CallbackUtils.dispatchResult(
                -1,
                ResourceUtils.getString(context, "r1_user_cancel"),
                loginCallback
            )
        }
        RiverDataMonitor.getInstance().trackCaptchaVerifyCancel(appId)
        dismissDialog()
    }

    private fun dismissDialog() {
        runOnMainThread({
            dismissCaptchaDialog()
        })
    }


    private fun runOnMainThread(action: () -> Unit){
        ExecutorManager.getInstance().runOnMainThread {
            action()
        }
    }
}

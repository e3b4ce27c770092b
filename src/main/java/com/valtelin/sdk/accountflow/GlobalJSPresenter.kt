/*
 * Turns SDK results for login, binding, account switching, sharing, product queries and purchases
 * into replies for a JavaScript bridge. Each reply is a JSON or Gson string passed with a callback
 * method name to ActivityCloser.FinishListener.onFinished. The nested callback classes are created
 * per request and hold the listener and method name they must answer. Most of them report the
 * status code as a "result" string, where 1 is success. The suspend functions await a manager
 * result, branch on isSuccess, and send the JS reply before follow-up work such as notifying the
 * game.
 */
package com.valtelin.sdk.accountflow

import android.app.Activity
import com.valtelin.sdk.activity.ActivityCloser
import com.valtelin.sdk.bind.GlobalBindManager
import com.valtelin.sdk.bind.GlobalLoginManager
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.callback.ResultCallback3
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.callback.ShowViewCallback
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.DataBundle
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.share.SocialType
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.purchase3.ExternalContentLinkGate
import com.valtelin.sdk.purchase3.PurchaseFlowGuard
import org.json.JSONException
import org.json.JSONObject
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.global.login.model.BindInfo
import com.valtelin.sdk.global.webview.model.JSParams
import com.valtelin.sdk.purchase3.PurchaseAppStatusManager
import com.valtelin.sdk.share.FinishListener

/**
 * JS köprüsünün coroutine gövdeleri ve sonuç callback'leri.
 */
internal class GlobalJSPresenter {

    // --- ShowViewCallback --------------------------------------------------

    class PlatformDismissCallback(private val platform: PlatformInfo.Platform?) : ShowViewCallback() {
        override fun onViewShow() {}

        override fun onViewDismiss() {
            // Disposal happens only on dismiss, because onViewShow does nothing; the platform
            // captured at construction is passed as is, even when null.
            ExternalContentLinkGate.dispose(platform)
        }
    }

    // --- SDKCallback concrete'leri --------------------------------

    class ForwardingResultCallback(private val inner: ResultCallback3) : SDKCallback() {
        override fun onResult(statusCode: Int, data: MutableMap<String, String>) {
            // The guard is reset before delegating, so shared purchase-flow state is cleared even
            // if the wrapped callback throws.
            PurchaseFlowGuard.reset()
            inner.onResult(statusCode, data)
        }
    }

    class JsonStatusCallback(
        private val callback: ActivityCloser.FinishListener,
        private val callbackMethod: String
    ) : SDKCallback() {
        /**
         * The reply carries only the status, and data is ignored: status 1 gives {"result":"1"}.
         * If put throws, the still-empty object "{}" is sent, so the JS side is always answered.
         */
        override fun onResult(statusCode: Int, data: MutableMap<String, String>) {
            val info = JSONObject()
            try {
                info.put("result", statusCode.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            callback.onFinished(callbackMethod, info.toString())
        }
    }

    class JsonStatusReplyCallback(
        private val callback: ActivityCloser.FinishListener,
        private val callbackMethod: String
    ) : SDKCallback() {
        /**
         * Produces the same single-key shape as JsonStatusCallback, so a status of -1 is sent as
         * {"result":"-1"}.
         */
        override fun onResult(statusCode: Int, data: MutableMap<String, String>) {
            val info = JSONObject()
            try {
                info.put("result", statusCode.toString())
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            callback.onFinished(callbackMethod, info.toString())
        }
    }

    class ShareResultCallback(
        private val socialType: SocialType,
        private val callback: ActivityCloser.FinishListener,
        private val callbackMethod: String
    ) : SDKCallback() {
        /**
         * If data has no "msg", putting a null value leaves the key out of the reply. Share
         * tracking runs only for status 1.
         */
        override fun onResult(statusCode: Int, data: MutableMap<String, String>) {
            val jsonObject = JSONObject()
            jsonObject.put("result", statusCode.toString())
            jsonObject.put("msg", data["msg"])
            if (statusCode == 1) {
                RiverDataMonitor.getInstance().trackShare(socialType, "1")
            }
            callback.onFinished(callbackMethod, jsonObject.toString())
        }
    }

    // queryProductDetails sonucunu JS tarafına iletir.
    class ProductDetailsCallback(
        private val callback: ActivityCloser.FinishListener,
        private val callbackMethod: String,
        private val presenter: GlobalJSPresenter,
        private val friendlyMsg: String
    ) : ResultCallback2<Map<String, String>?> {
        /**
         * Only code 1 counts as success. Unlike the status callbacks, "result" is stored as a
         * number here, not a string.
         */
        override fun onSuccess(code: Int, data: Map<String, String>?) {
            if (code == 1) {
                try {
                    // The details map is serialized to a JSON string and nested as a string value,
                    // so {"a":"b"} arrives as "{\"a\":\"b\"}" and the JS side must parse it a
                    // second time.
                    val productDetails = GsonProvider.getGson().toJson(data)
                    val info = JSONObject()
                    info.put("result", code)
                    info.put("msg", "success")
                    info.put("productDetails", productDetails)
                    callback.onFinished(callbackMethod, info.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                    LogHelper.e(getTag(presenter), "queryProductDetails success callback error: $e")
                    // Any failure while building the success reply is reported as code -18 with
                    // the fallback message rather than being dropped.
                    presenter.sendErrorResponseFor(
                        callback,
                        callbackMethod,
                        -18,
                        friendlyMsg
                    )
                }
            } else {
                // Non-success codes reuse the server "msg" when present; otherwise the
                // caller-supplied friendly message is used.
                val message = data?.get("msg") ?: friendlyMsg
                presenter.sendErrorResponseFor(callback, callbackMethod, code, message)
            }
        }

        override fun onError(code: Int, message: String?) {
            // A null message falls back to friendlyMsg, so the JS side always receives some text.
            val errorMessage = message ?: friendlyMsg
            presenter.sendErrorResponseFor(callback, callbackMethod, code, errorMessage)
        }

        override fun onFailure(reason: Int, message: String?) {
            val errorMessage = message ?: friendlyMsg
            // Here the failure reason is sent in the code position of the error response.
            presenter.sendErrorResponseFor(callback, callbackMethod, reason, errorMessage)
        }
    }

    // --- Coroutine body'leri -----------------------------------------------

    private suspend fun changeAccountCoroutine(
        activity: Activity,
        callback: ResultCallback3?
    ) {
        // On failure the outcome is only logged, and the callback is never invoked.
        val loginResult = GlobalLoginManager.logout(activity, null)
        if (loginResult.isSuccess) {
            LogHelper.i(getTag(this), "changeAccount success!")
            // The result data is copied into a new HashMap so "isLogout" can be added without
            // writing into loginResult.data.
            val params: MutableMap<String, String> = HashMap<String, String>(
                loginResult.data
            )
            logout(activity)
            // "isLogout" is added only when a callback exists, since the map is used for nothing
            // else.
            callback?.let {
                params["isLogout"] = "1"
                it.onResult(loginResult.code, params)
            }
        } else {
            LogHelper.e(getTag(this), "changeAccount error! msg=" + loginResult.message)
        }
    }

    private suspend fun bindPlatformCoroutine(
        activity: Activity,
        userType: UserType,
        callback: ActivityCloser.FinishListener,
        callbackMethod: String
    ) {
        // On success the JS side gets code 1 with the localized bind-success text, not the server
        // message. The server "msg" goes to callbackBindInfoFor only after the JS reply is sent.
        val loginResult = GlobalBindManager.refreshBindState(activity, userType)
        if (loginResult.isSuccess) {
            val data: Map<String, String> = loginResult.data
            val msg = data["msg"]
            val jsParams: String = buildPlatBindInfoFor(
                activity,
                1,
                ResourceUtils.getString(activity, "r1_sdk_bind_success")
            )
            LogHelper.i(getTag(this), "bindPlat jsParams = $jsParams")
            callback.onFinished(callbackMethod, jsParams)
            callbackBindInfoFor(userType, msg)
        } else {
            // On failure the manager's own code and message are forwarded unchanged.
            callback.onFinished(
                callbackMethod,
                buildPlatBindInfoFor(activity, loginResult.code, loginResult.message)
            )
        }
    }

    private suspend fun bindPlatformDebugCoroutine(
        activity: Activity,
        userType: UserType,
        callback: ActivityCloser.FinishListener,
        callbackMethod: String
    ) {
        // Unlike bindPlatformCoroutine, the success reply carries the server "msg", which may be
        // null, and the follow-up is callbackUnbindInfoFor.
        val loginResult = GlobalBindManager.refreshBindStateSilently(activity, userType)
        if (loginResult.isSuccess) {
            val data: Map<String, String> = loginResult.data
            val msg = data["msg"]
            val jsParams: String = buildPlatBindInfoFor(activity, 1, msg)
            LogHelper.d(getTag(this), "bindPlat jsParams = $jsParams")
            callback.onFinished(callbackMethod, jsParams)
            callbackUnbindInfoFor(userType, msg)
        } else {
            callback.onFinished(
                callbackMethod,
                buildPlatBindInfoFor(activity, loginResult.code, loginResult.message)
            )
        }
    }

    private suspend fun switchAccountCoroutine(
        activity: Activity,
        dataBundle: DataBundle,
        callback: ActivityCloser.FinishListener,
        callbackMethod: String,
        userType: UserType
    ) {
        // There are three outcomes. Success sends the JS reply first, then finishes all
        // activities, then notifies the game with the result data. A network error is reported
        // with code 0. Any other error shows a dialog instead of answering at once.
        val apiResult = GlobalLoginManager.switchPlatAccount(activity, dataBundle)
        if (apiResult.isSuccess) {
            val jsParams: String = buildPlatBindInfoFor(
                activity,
                1,
                ResourceUtils.getString(activity, "r1_sdk_login_success")
            )
            callback.onFinished(callbackMethod, jsParams)
            val msg = ResourceUtils.getString(activity, "g1_sdk_switch_account_success")
            ActivityUtils.finishAllActivities(activity)
            switchAccountCallbackToGame(userType, 1, msg, apiResult.data)
        } else if (apiResult.netError) {
            callback.onFinished(
                callbackMethod,
                buildPlatBindInfoFor(activity, 0, apiResult.message)
            )
        } else {
            // Whichever dialog action fires sends the reply. The first lambda adds status "1"
            // through buildPlatBindInfoWithStatusFor, while the second sends only the code and
            // message.
            GlobalLoginManager.showLoginErrorDialog(
                activity,
                apiResult.message,
                { msg ->
                    callback.onFinished(
                        callbackMethod,
                        buildPlatBindInfoWithStatusFor(activity, apiResult.code, msg, "1")
                    )
                },
                { msg ->
                    callback.onFinished(
                        callbackMethod,
                        buildPlatBindInfoFor(activity, apiResult.code, msg)
                    )
                }
            )
        }
    }

    // --- Bind, share and purchase results ---------------------------------

    class BindResultCallback(
        private val jsonObject: JSONObject,
        private val callback: ActivityCloser.FinishListener
    ) : FinishListener {
        override fun finish(statusCode: Int, params: Map<String, String?>?) {
            // optString returns an empty string when the request JSON has no "callback" key.
            val callbackMethod = jsonObject.optString("callback")
            // params must be non-null, or the !! throws before any reply is sent.
            val socialType = params!!["socialType"]
            val bindInfo = BindInfo(socialType = socialType)
            // Only status 1 maps to state "1"; every other code, such as 2 or -1, becomes "0".
            val jsParams = JSParams(params = bindInfo, state = if (statusCode == 1) "1" else "0", message = params["msg"])
            callback.onFinished(callbackMethod, GsonProvider.getGson().toJson(jsParams))
        }

    }

    class SocialShareResultCallback(
        private val presenter: GlobalJSPresenter,
        private val callback: ActivityCloser.FinishListener,
        private val callbackMethod: String
    ) : SDKCallback() {
        override fun onResult(statusCode: Int, params: Map<String, String?>?) {
            LogHelper.d(presenter.TAG, "shareToSocialApp statusCode = $statusCode")
            // Builds the same JSParams shape as BindResultCallback, so bind and share replies are
            // parsed alike on the JS side, and params must also be non-null here.
            val bindInfo = BindInfo(socialType = params!!["socialType"])
            val jsParams = JSParams(params = bindInfo, state = if (statusCode == 1) "1" else "0", message = params["msg"])
            callback.onFinished(callbackMethod, GsonProvider.getGson().toJson(jsParams))
        }
    }

    class PurchaseResultCallback(
        private val purchaseInfo: PurchaseInfo,
        private val callback: ActivityCloser.FinishListener,
        private val jsMethodName: String?,
    ) : SDKCallback() {

        override fun onResult(statusCode: Int, params: MutableMap<String, String>?) {
            // Purchase state is ended and the guard reset first, whatever the status, even when no
            // reply follows.
            PurchaseAppStatusManager.endPurchase()
            PurchaseFlowGuard.reset()
            if (statusCode == 1) {
                RiverDataMonitor.getInstance().trackPurchaseSuccess(purchaseInfo)
            }
            // With null params no JS reply is sent at all.
            if (params != null) {
                // "result" is written into the caller's own map, so a status of 1 sends the
                // existing keys plus "result":"1".
                params.put("result", statusCode.toString())
                callback.onFinished(jsMethodName, GsonProvider.getGson().toJson(params))
            }
        }
    }
}

package com.valtelin.sdk.login2

import android.app.Activity
import android.os.Bundle
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.core.login.model.UserType
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils
import com.valtelin.sdk.request.ServerRequest
import org.json.JSONException
import org.json.JSONObject

open class BaseLoginManager2 {

    /**
     * 统一使用一个callback处理弹窗请求
     */
    class JsonPopupCallback(private val originCallback: RequestCallback<Map<String, String>>,
                            private val data: JSONObject?, private val code: Int, private val message: String):
        RequestCallback<Map<String, String>> {

        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
            originCallback.onSuccess(statusCode, params)
        }

        override fun onError(statusCode: Int, msg: String?) {
            originCallback.onError(statusCode, msg)
        }


        /**
         * Only onFailure is rewritten: the constructor's code and message replace the incoming
         * statusCode and errorMsg.
         */
        override fun onFailure(statusCode: Int, errorMsg: String?) {
            // 1. 如果data为空则直接改变msg走原有逻辑
            if (data == null) {
                originCallback.onFailure(code, message)
                return
            }

            // 2. 否则需要将弹窗需要的参数加入以str形式返回
            try {
                val originData = data
                // optString yields "" for absent keys. For example, data {"NEED_POPUP":"1"}
                // becomes NEED_POPUP "1", POPUP_BTN_URL "", POPUP_BTN_TEXT "", plus msg.
                val paramsStr = JSONObject().apply {
                    put("NEED_POPUP", originData.optString("NEED_POPUP"))
                    put("POPUP_BTN_URL", originData.optString("POPUP_BTN_URL"))
                    put("POPUP_BTN_TEXT", originData.optString("POPUP_BTN_TEXT"))
                    put("msg", message)
                }.toString()
                originCallback.onFailure(code, paramsStr)
            } catch (e: JSONException) {
                e.printStackTrace()
                originCallback.onFailure(code, message)
            }
        }
    }

    /**
     * No-op callback for callers that ignore the outcome.
     */
    class EmptyCallback: RequestCallback<Map<String, String>> {
        override fun onSuccess(statusCode: Int, params: Map<String, String>) {
        }

        override fun onError(statusCode: Int, msg: String?) {
        }

        override fun onFailure(statusCode: Int, errorMsg: String?) {
        }
    }

    /**
     * Hook with no default behaviour; subclasses supply the platform login.
     */
    protected open fun onGamesAuth(activity: Activity, dmmGamesId: String?, dmmGamesIdSignature: String,
        isAutoLogin: Boolean, callback: RequestCallback<Map<String, String>>) {
    }

    open fun onLoginFallback(activity: Activity, callback: RequestCallback<Map<String, String>>) {
    }


    open fun onLoginError(activity: Activity, errorCode: Int, errorMsg: String, callback: SDKCallback) {
    }

    private suspend fun loginRequestCoroutine(activity: Activity, url: String, requestBundle: Bundle,
                                      callbackSuccessAction: (JSONObject?) -> Unit, isRegister: Boolean,
                                      userType: UserType, userId: String, callback: RequestCallback<Map<String,String>>) {
        // Only CoroutineNetException is handled here; other exceptions reach the calling
        // coroutine.
        try {
            val requestEntity = RequestEntity.obtain(requestBundle)
            val response = ServerRequest.postRequestServer(activity, url, requestEntity)
            // The response may be null and is passed on unchanged.
            callbackSuccessAction(response)
        } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
            val error = e.message
            LogHelper.e("GlobalBaseLoginManager", "login requestNetError[$url] error=$error")
            // Failures are tracked as register or login failures, depending on isRegister, both
            // with code 10001.
            if (isRegister) {
                RiverDataMonitor.getInstance().trackRegisterFailed(10001, error)
            } else {
                RiverDataMonitor.getInstance().trackLoginFailed(userType, "request_login_api",
                    10001, error)
            }

            // A new RequestEntity is obtained from the same bundle for the error handler.
            handleNetworkError(activity, userType, userId, RequestEntity.obtain(requestBundle),
                10001, error, callback)
        }
    }

    private suspend fun emailVerifyCodeCoroutine(activity: Activity, url: String, requestBundle: Bundle,
                                                 callback: RequestCallback<Map<String,String>>) {
       try {
           val requestEntity = RequestEntity.obtain(requestBundle)
           val response = ServerRequest.postRequestServer(activity, url, requestEntity)
           // A null response invokes no callback at all.
           if (response != null) {
               val result = response.optInt("result")
               val msg = response.optString("msg")
               // A result of 1 means success. Any other value, including 0 when "result" is
               // absent, goes to onFailure with the server msg.
               if (result == 1) {
                   callback.onSuccess(1, mapOf())
               } else {
                   callback.onFailure(result, msg)
               }
           }
       } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
           val error = e.message
           LogHelper.e("GlobalBaseLoginManager", "sendEmailVerifyCode requestNetError[$url] error=$error")
           // Network errors go to onError with 10001 rather than to onFailure.
           callback.onError(10001, error)
       }
   }

    private suspend fun postRequestCoroutine(activity: Activity, url: String, requestBundle: Bundle,
                                             callback: RequestCallback<Map<String,String>>) {
        try {
            val requestEntity = RequestEntity.obtain(requestBundle)
            val response = ServerRequest.postRequestServer(activity, url, requestEntity)
            if (response != null) {
                // A result of 1 means success. Any other value, including 0 when "result" is
                // missing, goes to onFailure with the server msg.
                val result = response.optInt("result")
                val msg = response.optString("msg")
                if (result == 1) {
                    callback.onSuccess(1, mapOf())
                } else {
                    callback.onFailure(result, msg)
                }
            }
        } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
            val error = e.message
            LogHelper.e("GlobalBaseLoginManager", "sendEmailVerifyCode requestNetError[$url] error=$error")
            callback.onError(10001, error)
        }
    }

}

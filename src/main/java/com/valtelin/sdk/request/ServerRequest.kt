/*
 * Wraps the callback-based NetRequestManager in a suspend function so coroutines can await a
 * server response. requestServer fills a pooled NetRequestMessage, enqueues it and suspends. The
 * response passes through ServerCallback, which may detour to CaptchaManager, and then into
 * ContinuationCallback. That callback resumes the coroutine with the result or with a
 * CoroutineNetException.
 */
package com.valtelin.sdk.request

import android.app.Activity
import android.content.Context
import com.valtelin.sdk.callback.SimpleCallback
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils
import com.valtelin.sdk.http2.NetRequestManager
import com.valtelin.sdk.http2.NetRequestMessage
import com.valtelin.sdk.locale.CaptchaManager
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

class ServerRequest {

    companion object {

        /**
         * Sends with the default method code 4, a progress indicator and no retries, passing the
         * activity as context, which ServerCallback needs for the captcha path; the result is the
         * response JSONObject.
         */
        suspend fun postRequestServer(activity: Activity, url: String, params: MutableMap<String, String>) = requestServer<JSONObject>(activity, url, params = params, showProgress = true)

        private suspend fun <T> requestServer(
                context: Context? = null,
                url: String,
                requestMethod: Int = 4,
                params: MutableMap<String, String>,
                showProgress: Boolean = false,
                maxRetryTimes: Int = 0
        ): T {
            // The coroutine stays suspended until a callback resumes it; the callback is attached
            // before enqueueRequest, so no response can arrive without one.
            return suspendCoroutine {
                val requestManager = NetRequestManager.getInstance()
                val requestMsg: NetRequestMessage = NetRequestMessage.obtain()
                requestMsg.context = context
                requestMsg.setShowProgress(showProgress)
                requestMsg.maxRetryTimes = maxRetryTimes
                requestMsg.url = url
                requestMsg.requestMethod = requestMethod
                requestMsg.requestParams = params
                requestMsg.callback = ServerCallback(context, requestMsg, ContinuationCallback(it))
                requestManager.enqueueRequest(requestMsg)
            }
        }

        class ContinuationCallback<T>(private val continuation: Continuation<T>) : SimpleCallback<Any> {

            override fun callbackError(error: String) {
                continuation.resumeWithException(CoroutineNetRequestUtils.CoroutineNetException(error))
            }

            override fun callbackSuccess(paramObject: Any?) {
                // Unchecked cast: T is erased, so a mismatched result is not caught here but only
                // where the caller uses it.
                continuation.resume(paramObject as T)
            }

        }

    }

    class ServerCallback(private val context: Context?, private val netRequest: NetRequestMessage, private val realCallback: SimpleCallback<Any>) : SimpleCallback<JSONObject> {

        override fun callbackError(error: String) {
            realCallback.callbackError(error)
        }

        override fun callbackSuccess(paramObject: JSONObject) {
            // optInt yields 0 when error_code is missing, so responses without that field pass
            // straight through.
            val errorCode = paramObject.optInt("error_code")
            if (errorCode == -900245) {
                // The captcha flow receives the original request and realCallback, so the
                // coroutine resumes only when that flow calls back; context must be an Activity
                // here.
                CaptchaManager.startCaptcha(context as Activity, netRequest, realCallback)
            } else {
                realCallback.callbackSuccess(paramObject)
            }
        }

    }

}

/*
 * Turns the callback-based request manager into a suspend call. postRequestServer suspends,
 * sendRequest queues a message, and the response either resumes the coroutine with the result or
 * throws CoroutineNetException with the error text. Each message's callback is wrapped in
 * RetryCallback. A response with error_code -900245 goes to CaptchaHelper with the original
 * message and the same inner callback, so the coroutine stays suspended until that inner callback
 * runs.
 */
package com.valtelin.sdk.netcoroutine

import android.app.Activity
import android.content.Context
import com.valtelin.sdk.callback.JsonCallback
import com.valtelin.sdk.captcha.CaptchaHelper
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils.CoroutineNetException
import com.valtelin.sdk.http.NetRequestManager
import com.valtelin.sdk.http.NetRequestMessage
import org.json.JSONObject
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class CoroutineNetRequest {

    /**
     * context is cast to Activity without a check when the captcha error arrives, so it must be an
     * Activity in that case.
     */
    class RetryCallback(private val context: Context?, private val request: NetRequestMessage?, private val callback: JsonCallback<Any?>) : JsonCallback<JSONObject> {
        override fun callbackError(error: String) {
            callback.callbackError(error)
        }

        override fun callbackSuccess(paramObject: JSONObject) {
            // error code -900245 is handed to CaptchaHelper together with the original request
            if (paramObject.optInt("error_code") == -900245) {
                CaptchaHelper.requestCaptcha(context as Activity, request, callback)
            } else {
                callback.callbackSuccess(paramObject)
            }
        }
    }

    companion object {
        /**
         * Shows progress, uses method code 4 and no retries; the result is whatever object the
         * inner callback receives, typed as JSONObject?.
         */
        suspend fun postRequestServer(activity: Activity?, url: String?, params: Map<String, String>?): JSONObject? = suspendCoroutine { continuation ->
            sendRequest(activity, url, params = params, showProgress = true, continuation = continuation)
        }

        private fun <T> sendRequest(context: Context? = null, url: String?, requestMethod: Int = 4, params: Map<String, String>?, showProgress: Boolean = false, maxRetryTimes: Int = 0, continuation: Continuation<T>) {
            val manager = NetRequestManager.getInstance()
            val message = NetRequestMessage.obtain()
            message.setContext(context)
            message.setShowProgress(showProgress)
            message.setMaxRetryTimes(maxRetryTimes)
            message.setUrl(url)
            message.setRequestMethod(requestMethod)
            message.setRequestParams(params)
            val callback = object : JsonCallback<Any?> {
                override fun callbackError(error: String) {
                    continuation.resumeWithException(CoroutineNetException(error))
                }

                override fun callbackSuccess(res: Any?) {
                    // T is erased, so this cast checks nothing here; a mismatched type fails only
                    // where the caller uses the result.
                    @Suppress("UNCHECKED_CAST")
                    continuation.resume(res as T)
                }
            }
            message.setCallback(RetryCallback(context, message, callback))
            manager.enqueue(message)
        }
    }
}

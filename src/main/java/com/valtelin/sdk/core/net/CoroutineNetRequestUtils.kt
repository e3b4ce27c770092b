/*
 * Turns callback-based network requests into suspend functions. Each public call suspends the
 * coroutine, builds a request message through sendRequest and enqueues it on the shared request
 * manager. The adapter resumes the coroutine with the response on success or with
 * CoroutineNetException on error, so the caller sees a returned JSONObject or a thrown exception.
 */
package com.valtelin.sdk.core.net

import android.app.Activity
import android.content.Context

import com.valtelin.sdk.callback.SimpleCallback
import com.valtelin.sdk.http2.NetRequestManager
import com.valtelin.sdk.http2.NetRequestMessage

import org.json.JSONObject

import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class CoroutineNetRequestUtils {
    class CoroutineNetException(msg: String?) : Exception(msg)

    companion object {
        /**
         * Fills one pooled message with context, progress flag, URL, method code, params and
         * headers, then hands it to the manager; the continuation is only resumed later from the
         * callback.
         */
        private fun <T> sendRequest(context: Context?, url: String, requestMethod: Int, params: Map<String, String>,
                                    headers: Map<String, String>?, showProgress: Boolean, continuation: Continuation<T>) {
            val requestListener = NetRequestManager.getInstance()
            val message = NetRequestMessage.obtain()
            message.context = context
            message.setShowProgress(showProgress)
            message.url = url
            message.requestMethod = requestMethod
            message.requestParams = params
            message.requestHeaders = headers
            message.callback = RequestCallbackAdapter(continuation)
            requestListener.enqueueRequest(message)
        }

        /**
         * get请求
         *
         * @param url      地址
         * @param params   请求参数
         */
        suspend fun getRequestServer(url: String, params: Map<String, String>): JSONObject {
            // Sends no context, headers or progress indicator, and uses method code 2, unlike the
            // post variants which use 4.
            return suspendCoroutine {
                sendRequest<JSONObject>(null, url, 2, params, null, false, it)
            }
        }

        /**
         * post请求
         *
         * @param url      地址
         * @param params   请求参数
         */
        suspend fun postRequestServer(url: String, params: Map<String, String>, headers: Map<String, String>? = null): JSONObject {
            return suspendCoroutine {
                sendRequest<JSONObject>(null, url, 4, params, headers, false, it)
            }
        }

        /**
         * post请求
         *
         * @param activity 界面
         * @param url      地址
         * @param params   请求参数
         */
        suspend fun postRequestServer(activity: Activity, url: String, params: Map<String, String>, headers: Map<String, String>? = null): JSONObject {
            // Passes the activity as context and asks for a progress indicator, unlike the other
            // overloads.
            return suspendCoroutine {
                sendRequest<JSONObject>(activity, url, 4, params, headers, true, it)
            }
        }


    }

    /**
     * Expects exactly one callback per request, because resuming the same continuation twice
     * throws IllegalStateException.
     */
    private class RequestCallbackAdapter<T>(private val continuation: Continuation<T>) : SimpleCallback<Any?> {
        override fun callbackError(error: String?) {
            continuation.resumeWithException(CoroutineNetException(error))
        }

        override fun callbackSuccess(res: Any?) {
            // The cast is unchecked since T is erased, so a response that is not a JSONObject
            // fails only where the caller uses the result.
            continuation.resume(res as T)
        }
    }
}

package com.valtelin.sdk.result

import com.valtelin.sdk.callback.RequestCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

/**
 * Bridges a callback-style request to a coroutine. Every callback resumes the continuation, so
 * only one of them may fire per request.
 */
class LoginResponseCallback(private val continuation: Continuation<MapResponse>) : RequestCallback<Any?> {

    fun onSuccess(statusCode: Int, result: Map<String, String>?) {
        // Success always reports code 1, whatever statusCode the caller passed.
        continuation.resume(MapResponse(1, "SUCCESS", result))
    }

    override fun onError(statusCode: Int, errorMsg: String?) {
        // onError marks the response as a network error and passes the caller's status code
        // through.
        continuation.resume(MapResponse(statusCode, errorMsg ?: "", true))
    }

    override fun onFailure(statusCode: Int, errorMsg: String?) {
        // onFailure keeps the caller's status code but leaves netError false.
        continuation.resume(MapResponse(statusCode, errorMsg ?: "", false))
    }

    override fun onSuccess(statusCode: Int, result: Any?) {
        // Unchecked cast: a non-Map result fails with ClassCastException.
        @Suppress("UNCHECKED_CAST")
        onSuccess(statusCode, result as Map<String, String>?)
    }
}

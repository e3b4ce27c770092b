/*
 * Bridges a RequestCallback to an SDKCallback. Successes pass straight through, while errors and
 * failures both go to GlobalSDKApi.errorCallback with the target callback.
 */
package com.valtelin.sdk.global

import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.core.callback.SDKCallback

class SDKCallbackAdapter(private val callback: SDKCallback, private val globalSDKApi: GlobalSDKApi): RequestCallback<Map<String, String>> {
    override fun onError(statusCode: Int, errorMsg: String) {
        globalSDKApi.errorCallback(statusCode, errorMsg, callback)
    }

    /**
     * A failure is handled exactly like an error.
     */
    override fun onFailure(statusCode: Int, errorMsg: String) {
        globalSDKApi.errorCallback(statusCode, errorMsg, callback)
    }

    override fun onSuccess(statusCode: Int, params: Map<String, String>) {
        callback.onResult(statusCode, params)
    }
}

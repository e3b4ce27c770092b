/*
 * Wraps an SDKCallback so that login side effects run before the unchanged result is handed to the
 * wrapped callback.
 */
package com.valtelin.sdk.global

import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.event2.SDKEvent
import com.valtelin.sdk.event2.SdkEvent
import com.valtelin.sdk.event.EventBus

class LoginResultCallback(private val callback: SDKCallback): SDKCallback() {
    override fun onResult(statusCode: Int, params: Map<String, String>) {
        if (1 == statusCode) {
            LAASGlobalApplicationProxy.dispatchSDKLifecycleCallbacks(2)
        }

        // A result whose isLogout is "1" posts no LOGIN event. A missing key still posts one, with
        // msg defaulting to "success".
        if ("1" != params["isLogout"]) {
            val message = params["msg"] ?: "success"
            EventBus.post(SdkEvent("LOGIN", SDKEvent(statusCode, message, params)))
        }

        // Reached on every path, after the side effects.
        callback.onResult(statusCode, params)
    }
}

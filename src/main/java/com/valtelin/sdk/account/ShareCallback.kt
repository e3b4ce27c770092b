/*
 * Turns a share result into JSON for a JavaScript callback: status 1 becomes "1" and every other
 * code "0", and it is wrapped with socialType and msg in JSParams.
 */
package com.valtelin.sdk.account

import com.valtelin.sdk.activity.ActivityFinisher
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.callback.SDKCallback
import com.valtelin.sdk.global.login.model.BindInfo
import com.valtelin.sdk.global.webview.model.JSParams
import com.valtelin.sdk.util.GsonProvider

class ShareCallback(
    private val owner: GlobalJSPresenter,
    private val callback: ActivityFinisher.FinishListener, private val callbackMethod: String
) : SDKCallback() {
    override fun onResult(statusCode: Int, params: Map<String, String>) {
        LogHelper.d(owner.tag, "shareToSocialApp statusCode = $statusCode")
        val result = if (statusCode == 1) {
            "1"
        } else {
            "0"
        }
        // A missing socialType or msg key gives null from the map lookup instead of failing.
        val jsParams = JSParams(
            BindInfo(
                socialType = params["socialType"]
            ), result, params["msg"]
        )
        callback.onFinished(
            callbackMethod,
            GsonProvider.gson.toJson(jsParams)
        )
    }
}

/*
 * Rewrites a store purchase callback in place when its "msg" parameter yields an error pair.
 * process parses the pair's first element as an integer code, falling back to 100, and
 * resolveStatusCode chooses the new status. applyCallbackResult then writes that status and the
 * params back onto the same CallbackParams. Without a pair, process returns false and changes
 * nothing.
 */
package com.valtelin.sdk.huaweistore

import com.valtelin.sdk.callback.CallbackData.CallbackParams
import com.valtelin.sdk.helper.PurchaseResultHelper

class HuaweiStoreUnitedHandler : UnitedHandler() {


    override fun process(callbackParams: CallbackParams): Boolean {
        val statusCode = callbackParams.statusCode
        val params: Map<String, String?> = callbackParams.getParams()
        val message = params["msg"]
        var code: Int
        val errMsg = PurchaseResultHelper.parseErrorPair(message)
        if (errMsg != null) {
            // A first element that is not a String, or text such as "abc", throws inside the try,
            // so the code becomes 100, which never matches the timeout case.
            code = try {
                (errMsg.first as String).toInt()
            } catch (e: Exception) {
                e.printStackTrace()
                100
            }
            resolveStatusCode(statusCode, code, message, params, callbackParams)
            return true
        }
        return false
    }

    private fun resolveStatusCode(
        sdkStageCode: Int,
        errorCode: Int,
        msg: String?,
        params: Map<String, String?>,
        callbackParams: CallbackParams
    ) {
        formatMessage(sdkStageCode, msg, params)
        // 阶段码 >= 20000 且错误码为 60000 时回调 -1，其余回调 0
        if (sdkStageCode >= 20000 && errorCode == ERROR_CODE_TIMEOUT) {
            applyCallbackResult(-1, params, callbackParams)
        } else {
            applyCallbackResult(0, params, callbackParams)
        }
    }

    private fun applyCallbackResult(
        cbStatusCode: Int,
        cbParams: Map<String, String?>,
        callbackParams: CallbackParams
    ) {
        callbackParams.statusCode = cbStatusCode
        callbackParams.setParams(cbParams)
    }

    companion object {
        private const val TAG = "HuaweiStoreUnitedHandler"
        private const val ERROR_CODE_TIMEOUT = 60000
    }
}

/*
 * Uploads an already encrypted offline data batch as a signed request through the shared network
 * manager, and maps the JSON reply onto the caller's RequestCallback. Game identifiers and the
 * signing secret come from the config map in SDKInformation. The outcome reaches the caller only
 * through the SimpleCallback handlers.
 */
package com.valtelin.sdk.datastore

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.callback.SimpleCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.security.SignUtils
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.http2.NetRequestManager
import com.valtelin.sdk.http2.NetRequestMessage
import com.valtelin.sdk.datastore2.ReportSender
import com.valtelin.sdk.util.CommonUtils
import org.json.JSONObject

/**
 * 数据埋点
 */
class DatastoreReporter : ReportSender {
    override fun sendReport(
        context: Context?,
        encryptDatum: String,
        callback: RequestCallback<String?>,
    ) {
        // Only the payload length is logged, which keeps the encrypted data itself out of the log.
        LogHelper.w(TAG, "reportOfflineDatum encryptDatum:" + encryptDatum.length)
        // One timestamp is both signed and sent, so the sign field stays consistent with the
        // timeStamp field.
        val timeStamp: String = CommonUtils.currentTimestamp()
        val gameCode: String =
            SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameId: String =
            SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val androidid: String = SDKInformation.getInstance().clientKeyHash
        // Signs gameId, the client key hash, the timestamp and the configured secret, joined in
        // that order. The secret itself is never added to the request parameters.
        val sign = SignUtils.sign(
            gameId + androidid + timeStamp + SDKInformation.getInstance().configMap.getStringData(
                "SECRETKEY"
            )
        )
        val reqParams = Bundle(6)
        reqParams.putString("gameId", gameId)
        reqParams.putString("gameCode", gameCode)
        reqParams.putString("data", encryptDatum)
        reqParams.putString("androidid", androidid)
        reqParams.putString("timeStamp", timeStamp)
        reqParams.putString("sign", sign)
        val requestPath: String = ApiEndpoints.INSTANCE.offlineUploadPath
        val netRequestManager = NetRequestManager.getInstance()
        val requestMessage = NetRequestMessage.obtain()
        requestMessage.setContext(context)
        requestMessage.setUrl(requestPath)
        requestMessage.setRequestParams(RequestEntity.obtain(reqParams))
        requestMessage.setRequestMethod(4)
        requestMessage.setMaxRetryTimes(3)
        requestMessage.setCallback(object : SimpleCallback<JSONObject?> {
            override fun callbackSuccess(data: JSONObject?) {
                // A null body makes result null, and a missing result reads as 0, so both end in
                // onError(0, msg). For example, {"result":1,"msg":"ok"} gives onSuccess(1, "ok").
                val result = data?.optInt("result")
                val msg = data?.optString("msg")
                if (result != null && result == 1) {
                    callback.onSuccess(1, msg)
                } else {
                    callback.onError(0, msg)
                }
            }

            override fun callbackError(errMsg: String) {
                // Transport failures are reported with code 10001, which keeps them apart from the
                // 0 used when the server replies without success.
                callback.onError(10001, errMsg)
            }
        })
        netRequestManager.enqueueRequest(requestMessage)
    }

    companion object {
        private const val TAG = "GlobalDatastoreUtils"
    }
}

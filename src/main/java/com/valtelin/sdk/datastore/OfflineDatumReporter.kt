/*
 * Uploads an already encrypted offline data blob to the offline upload endpoint and passes the
 * server's verdict to a ResultCallback2. reportOfflineDatum reads game id, game code and device
 * UUID from SDKInformation, adds a timestamp and a signature, packs six fields into a Bundle and
 * enqueues a NetRequestMessage with request method 4 and up to three retries. ReportCallback then
 * maps the JSON response, or a transport error, to onSuccess or onError codes.
 */
package com.valtelin.sdk.datastore

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.report.DatumReporter
import com.valtelin.sdk.security.SignUtils
import com.valtelin.sdk.callback.JsonCallback
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.http.NetRequestManager
import com.valtelin.sdk.http.NetRequestMessage
import com.valtelin.sdk.json.ActivityUtils
import org.json.JSONObject

class OfflineDatumReporter : DatumReporter {

    companion object {
        private const val TAG = "GlobalDatastoreUtils"
    }

    /**
     * Transport errors reach the callback as code 10001, so the caller can tell them apart from
     * server rejections, which use code 0.
     */
    class ReportCallback(private val callback: ResultCallback2<String>) : JsonCallback<JSONObject?> {

        override fun callbackError(error: String) {
            callback.onError(10001, error)
        }

        override fun callbackSuccess(result: JSONObject?) {

            // A null response gives a null code, which counts as failure: onError(0, null).
            // {"result":1,"msg":"ok"} gives onSuccess(1, "ok"). {"result":0} gives onError(0, ""),
            // because optString returns "" for a missing key.
            val resultCode = result?.optInt("result")
            val succeeded = resultCode == 1

            val msg = result?.optString("msg")
            if (succeeded) {
                callback.onSuccess(1, msg)
            } else {
                callback.onError(0, msg)
            }
        }
    }

    override fun reportOfflineDatum(context: Context, encryptDatum: String, callback: ResultCallback2<String>) {

        // Only the length of the blob is logged, not its content.
        LogHelper.w(TAG, "reportOfflineDatum encryptDatum:" + encryptDatum.length)


        val timestamp: String = ActivityUtils.getTimestamp()
        val gameCode: String? = SDKInformation.getInstance().getDataMap().getStringData("GAMECODE")
        val gameId: String? = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID")
        val androidId: String = SDKInformation.getInstance().getDeviceUuid()
        // The signed text joins gameId, androidId, timestamp and the secret in that order. A null
        // gameId or secret is joined as the text "null", so the server must build the same string.
        val sign: String = SignUtils.sign(
            gameId + androidId + timestamp + SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY")
        )
        // The initial capacity matches the six entries put below.
        val requestMap: Bundle = Bundle(6)
        requestMap.putString("gameId", gameId)
        requestMap.putString("gameCode", gameCode)
        requestMap.putString("data", encryptDatum)
        requestMap.putString("androidid", androidId)
        requestMap.putString("timeStamp", timestamp)
        requestMap.putString("sign", sign)


        val url =  ApiEndpoints.INSTANCE.offlineUploadPath
        val netRequestManager:NetRequestManager = NetRequestManager.getInstance()
        val netRequestMessage:NetRequestMessage =  NetRequestMessage.obtain()
        netRequestMessage.context = context
        netRequestMessage.url = url
        netRequestMessage.setRequestParams(RequestEntity.obtain(requestMap))
        // The Bundle is wrapped by RequestEntity.obtain before being set as the params.
        netRequestMessage.setRequestMethod(4)
        netRequestMessage.setMaxRetryTimes(3)
        netRequestMessage.setCallback(ReportCallback(callback))

        netRequestManager.enqueue(netRequestMessage)

    }

}

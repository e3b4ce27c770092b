/*
 * Sends the device information collected by the DeviceReportTask base to the hardware report
 * endpoint after adding a dmaType entry. onDeviceInfoReported builds the request; its JSON
 * callback passes the response "data" object to reportIntegrityResult when "result" is 1 and
 * records the report time for any non-null response. Transport errors and null responses are only
 * logged, so no report time is saved for them.
 */
package com.valtelin.sdk.envreport

import android.content.Context
import com.valtelin.sdk.callback.JsonCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.device2.DeviceReportTask
import com.valtelin.sdk.http.RequestSender
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.account.AccountStore
import org.json.JSONObject

/**
 * 说明: 全局环境信息上报
 */
class GlobalEnvReportTask : DeviceReportTask() {
    companion object{
        private const val TAG = "GlobalEnvReportTask"
        private const val DMA_TYPE_KEY = "dmaType"
    }

    /**
     * Adds dmaType to params in place before the same map is wrapped into the request.
     */
    override fun onDeviceInfoReported(context: Context, params: MutableMap<String, Any>) {
        LogHelper.d(TAG,"reportEnvToServer context=$context params=$params")
        val url = ApiEndpoints.INSTANCE.hardwareReportPath
        appendDmaType(context, params)
        val callback = object : JsonCallback<JSONObject> {
            override fun callbackError(error: String?) {
                LogHelper.e(TAG, "device information report error :$error")
            }

            override fun callbackSuccess(result: JSONObject?) {
                LogHelper.w(TAG, "device information report callbackSuccess result:${StringUtils.toJsonString(result)}")
                if (result != null) {
                    val code = result.optInt("result")
                    val msg = result.optString("msg")
                    if (code == 1) {
                        LogHelper.i(TAG, "device information report Success!")
                        val data = result.optJSONObject("data")
                        reportIntegrityResult(data)
                    } else {
                        LogHelper.i(TAG,"device information report fail msg = $msg")
                    }
                    // Runs for both success and failure result codes once a response body arrives,
                    // but not for callbackError or a null result.
                    saveReportTime(context)
                }
            }
        }
        RequestSender.getInstance().sendRequest(context, url, RequestEntity.obtain(params), 1, callback)
    }

    /**
     * A dmaType already in the map is kept. Otherwise the stored value is used: stored "2" with
     * privacy rule 3 becomes "3", while "2" with rule 0 or 6 stays "2", and any other stored value
     * passes unchanged.
     */
    private fun appendDmaType(context: Context, appendMaps: MutableMap<String, Any>) {
        if (appendMaps.containsKey(DMA_TYPE_KEY)) {
            return
        }
        var dmaType = AccountStore.getDmaType(context)
        val rule = AccountStore.getPrivacyRule(context)
        LogHelper.d(TAG, "privacyRule:$rule")
        // dmaType "2" is reported as "3" unless the privacy rule is 0 or 6
        if ("2" == dmaType && rule != 6 && rule != 0) {
            LogHelper.d(TAG, "SET    dmaType:3")
            dmaType = "3"
        }
        appendMaps[DMA_TYPE_KEY] = dmaType
    }

}

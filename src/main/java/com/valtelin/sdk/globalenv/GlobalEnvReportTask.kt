/*
 * Posts the collected device-environment parameters to the hardware-report endpoint. Before
 * posting, it adds a dmaType taken from stored login state unless one is already present. A
 * response with result code 1 passes its data on to the integrity report, and any non-null
 * response records the report time.
 */
package com.valtelin.sdk.globalenv

import android.content.Context
import com.valtelin.sdk.callback.SimpleCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.devicereport.EnvReportTask
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.http2.DoRequestUtil
import com.valtelin.sdk.login.GlobalLoginDao
import com.valtelin.sdk.util.StringUtils
import org.json.JSONObject

class GlobalEnvReportTask : EnvReportTask() {
    private fun appendDmaType(context: Context, eventMap: MutableMap<String, Any?>) {
        //如果dmaType存在，则不重新赋值
        if (eventMap.containsKey(DMA_TYPE_KEY)) {
            return
        }
        var dmaType = GlobalLoginDao.getDmaAgreementState(context)
        val privacyRule = GlobalLoginDao.getPrivacyRule(context)
        LogHelper.d(TAG, "privacyRule:$privacyRule")
        // A stored state of "2" becomes "3" unless privacyRule is 6 or 0. For example, "2" with
        // privacyRule 1 gives "3", while "2" with privacyRule 6 stays "2".
        if (("2" == dmaType) && privacyRule != 6 && privacyRule != 0) {
            LogHelper.d(TAG, "SET    dmaType:3")
            dmaType = "3"
        }
        eventMap[DMA_TYPE_KEY] = dmaType
    }

    override fun onReportFinished(context: Context, params: MutableMap<String, Any?>) {
        LogHelper.d(TAG, "reportEnvToServer context=$context params=$params")
        val path = ApiEndpoints.INSTANCE.hardwareReportPath
        appendDmaType(context, params)
        val reportCallback: SimpleCallback<JSONObject> = object : SimpleCallback<JSONObject> {
            override fun callbackError(errorMsg: String?) {
                LogHelper.e(TAG, "device information report error :$errorMsg")
            }

            override fun callbackSuccess(result: JSONObject?) {
                LogHelper.w(TAG, "device information report callbackSuccess result:" + StringUtils.jsonToString(result))
                if (result != null) {
                    // optInt returns 0 when "result" is missing or not a number, so such a
                    // response takes the fail branch.
                    val resultCode = result.optInt("result")
                    val msg = result.optString("msg")
                    if (resultCode == 1) {
                        LogHelper.i(TAG, "device information report Success!")
                        this@GlobalEnvReportTask.reportIntegrity(result.optJSONObject("data"))
                    } else {
                        LogHelper.i(TAG, "device information report fail msg = $msg")
                    }
                    // Runs for both success and fail codes; a null result or a callbackError
                    // leaves the report time unsaved.
                    this@GlobalEnvReportTask.saveReportTime(context)
                }
            }
        }
        val params2 = RequestEntity.obtain(params)
        DoRequestUtil.getInstance().postRequest(context, path, params2, 1, reportCallback)
    }

    companion object {
        private const val TAG = "GlobalEnvReportTask"

        private const val DMA_TYPE_KEY = "dmaType"
    }
}

/*
 * Sends third-party attribution data to the server and reports the outcome through a callback.
 * init starts the install-referrer upload. reportStatistic builds a signed Bundle with
 * buildRequestBundle, posts it from a main-thread coroutine to the upload endpoint, and maps the
 * reply's result field to onSuccess or onError.
 */
package com.valtelin.sdk.global.penetrate

import android.content.Context
import android.os.Bundle

import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.security.SignUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONObject

object PenetrateThirdManager {

    const val SP_STORAGE_NAME = "LAASGLOBAL_PENETRATE_THIRD_SP_STORAGE"

    fun init(context: Context) {
        InstallReferrerUploader.INSTANCE.uploadInstallReferrer(context)
    }

    /**
     * Returns at once, because the request runs in a GlobalScope coroutine on the main dispatcher,
     * so callbacks arrive on the main thread and the work is not tied to any screen's lifetime.
     */
    fun reportStatistic(context: Context, penetrateType: PenetrateType, penetrateData: String?, callback: ResultCallback2<JSONObject?>?) {
        LogHelper.d("PenetrateThirdManager", "penetrateThirdStatistic context=$context penetrateType=$penetrateType penetrateData=$penetrateData callback=$callback")
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val jsonResult = CoroutineNetRequestUtils.postRequestServer(
                    ApiEndpoints.INSTANCE.tdUploadPath,
                    RequestEntity.obtain(
                        buildRequestBundle(penetrateType, penetrateData)
                    )
                ) as JSONObject?
                LogHelper.w("MIRManager", "penetrateThirdStatistic callbackSuccess result:" + StringUtils.jsonToString(jsonResult))
                jsonResult?.let {
                    val result = it.optInt("result")
                    val message = it.optString("msg")
                    val tdWebUrl = it.optJSONObject("data")
                    // Only result 1 counts as success, and it passes code 1 with the optional data
                    // object. Any other value, including a missing field read as 0, calls onError
                    // with code 0 and the msg text.
                    if (result == 1) { //成功
                        callback?.onSuccess(1, tdWebUrl)
                    } else {
                        callback?.onError(0, message)
                    }
                }
            } catch (e: CoroutineNetRequestUtils.CoroutineNetException) {
                callback?.onError(10001, e.message)
                LogHelper.w("MIRManager", "penetrateThirdStatistic net error msg = " + e.message)
            }
        }
    }

    /**
     * Builds the signed parameters for the transparent-data request.
     */
    private fun buildRequestBundle(penetrateType: PenetrateType, penetrateData: String?): Bundle {
        val bundle = Bundle()
        val timeStamp = ActivityUtils.getTimeStamp()
        val deviceUuid: String? = SDKInformation.getInstance().deviceUuid
        val tokenTime: String = ActivityUtils.getTimeStamp()
        val pid: String? = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID")
        // The signature covers product id, device UUID, timestamp and secret key, concatenated in
        // that order, but the secret key itself is not put in the bundle.
        val sign = SignUtils.sign(pid + deviceUuid + tokenTime + SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY"))
        bundle.putString("transparentType", penetrateType.value)
        bundle.putString("transparentData", penetrateData)
        bundle.putString("sign", sign)
        bundle.putString("gameId", pid)
        bundle.putString("timeStamp", timeStamp)
        return bundle
    }

    /**
     * Each constant's value is the string sent as transparentType.
     */
    enum class PenetrateType(val value: String) {
        FB("fb")
        ;
    }

}

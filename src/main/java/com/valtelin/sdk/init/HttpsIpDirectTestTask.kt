/*
 * When the httpsIPDirectTest setting is "1", sends one synchronous request to the direct-IP test
 * URL from DomainManager. The response is reported as a "custom_sdk_statistics"/"ip_direct_test"
 * event through RiverDataMonitor.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.domain.DomainManager
import com.valtelin.sdk.http2.NetRequestManager
import com.valtelin.sdk.http2.NetRequestMessage
import com.valtelin.sdk.task.PriorityTask

/**
 * HTTPS IP 直连测试任务。
 *
 * 当 SDK 配置中 `httpsIPDirectTest` 为 `"1"` 时，对指定的直测 URL 发起同步请求，
 * 并将结果上报 River 数据统计事件。
 */
class HttpsIpDirectTestTask (private val context: Context) : PriorityTask("HttpsIPDirectTestTask") {

    override fun execute() {
        // Whether to support IP direct https request
        val httpsIPDirectTest = SDKInformation.getInstance().getRiverSDKSettings(context).getHttpsIPDirectTest()
        val needTest = "1" == httpsIPDirectTest
        LogHelper.d(TAG, "httpsIPDirectTest: $needTest")
        if (needTest) {
            // Any exception from the test is caught and printed, so a failed probe never
            // propagates out of execute.
            try {
                testHttpsIpDirect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {
        private const val TAG = "HttpsIPDirectTestTask"
    }

    private fun testHttpsIpDirect() {
        val url = DomainManager.getHttpsIPDirectTestUrl()
        LogHelper.d(TAG, "testHttpsIPDirect url:${url}")
        if (null != url && url.startsWith("http")) {
            val netRequestMessage = NetRequestMessage.obtain()
            netRequestMessage.setUrl(url)
            netRequestMessage.setRequestMethod(1)
            val httpResp = NetRequestManager.getInstance().executeSync(netRequestMessage)
            // A null response produces no event. Only a response object leads to a report.
            if (null != httpResp) {
                val params = mutableMapOf<String, Any?>()
                params["url"] = httpResp.getUrl()
                params["hostHeader"] = httpResp.getHeaderHost()
                // Success is reduced to 1 or 0. The raw code and message are reported separately,
                // so a failed request still carries its code.
                params["statusCode"] = if (httpResp.isSuccess()) 1 else 0
                params["errorCode"] = httpResp.getCode()
                params["msg"] = httpResp.getMessage()
                RiverDataMonitor.getInstance().trackEvent(
                    "custom_sdk_statistics", "ip_direct_test",
                    params
                )
                LogHelper.d(TAG, "testHttpsIPDirect httpRes:$httpResp")
            }
        } else {
            LogHelper.d(TAG, "testHttpsIPDirect url isInvalid!")
        }
    }

}

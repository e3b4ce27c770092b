/*
 * Collects the device fingerprint in two optional steps. First it prefetches the environment risk
 * data when SDKInformation asks for it. Then it starts fingerprint collection only if the
 * fingerprint config value from UserInformation is positive, passing the DM fingerprint and RS
 * paths and that value.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.fingerprint2.FingerprintManager
import com.valtelin.sdk.global.GlobalSDKApi

/**
 * 设备指纹初始化任务。
 *
 * 采集设备指纹信息（经 [com.valtelin.sdk.fingerprint2.FingerprintManager]）。
 */
class FpInitTask(context: Context, sdkApi: GlobalSDKApi) : BaseTask(TAG, context, sdkApi, 3, false) {

    /**
     * 执行设备指纹采集。
     *
     * 先检查是否需要请求风控环境（预取），然后读取 SDK 指纹配置，
     * 若配置大于 0 则调用 FingerprintManager 采集设备指纹。
     */
    override fun execute() {
        // Both FingerprintManager calls get the application context instead of the context the
        // task was built with.
        val applicationContext = context.applicationContext
        if (SDKInformation.getInstance().isRequestEnvRisk(applicationContext)) {
            LogHelper.i(TAG, "prefetch env.")
            FingerprintManager.preloadEnvRisk(applicationContext)
        }
        val sdkFpServerUrl = UserInformation.getInstance().getSDKFpConfig(applicationContext)
        // A value of 0 or below skips collection completely. The completion callback only writes a
        // log line.
        if (sdkFpServerUrl > 0) {
            FingerprintManager.getFingerprint(
                applicationContext, ApiEndpoints.INSTANCE.getDmFpPath(), ApiEndpoints.INSTANCE.getDmRsPath(),
                sdkFpServerUrl
            ) { asid ->
                LogHelper.i(
                    TAG,
                    "Fingerprint init success"
                )
            }
        }
    }

    companion object {
        const val TAG = "FpInitTask"
    }

}

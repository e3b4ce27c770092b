/*
 * Starts fingerprint collection as an init task. It reads the SDK's fingerprint app id and, only
 * when that id is positive, passes the two endpoint paths and the id to FingerprintManager.
 * FingerprintManager reports back through a callback that just logs success.
 */
package com.valtelin.sdk.init

import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.fingerprint2.FingerprintManager
import com.valtelin.sdk.global.GlobalSDKApi

class FingerprintInitTask(context: Context, sdkApi: GlobalSDKApi) : BaseInitTask(FP_INIT_TAG, context, sdkApi, 3, false) {

    companion object {
        const val FP_INIT_TAG = "FpInitTask"

        /**
         * The string argument is ignored; the callback only writes a log line.
         */
        private fun onFingerprintInitSuccess(s: String?) {
            LogHelper.i(FP_INIT_TAG, "Fingerprint init success")
        }
    }

    override fun execute() {
        val appId: Int = UserInformation.getInstance().getSDKFpConfig(context.applicationContext)
        // A zero or negative id skips the fetch entirely, so execute then does nothing.
        if (appId > 0) {
            val dmServiceUrl = ApiEndpoints.INSTANCE.getDmFpPath()
            val dmRsPath = ApiEndpoints.INSTANCE.getDmRsPath()

            FingerprintManager.fetchFingerprint(
                context.applicationContext,
                dmServiceUrl,
                dmRsPath,
                appId,
                Companion::onFingerprintInitSuccess
            )
        }
    }
}

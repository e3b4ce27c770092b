package com.valtelin.sdk.obfuscation

import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.util.StringUtils

object ObfuscationConfig {
    private const val LOG_TAG = "ObfuscationConfig"

    fun isObfuscationEnabled(context: Context?): Boolean {
        try {
            if (context == null) {
                LogHelper.d(LOG_TAG, "context is null, use default: disabled")
                return false
            }

            val riverSDKSettings = SDKInformation.getInstance().getRiverSDKSettings(context)
            val enableParams = if (riverSDKSettings != null) riverSDKSettings.enableParamsObfuscation else null

            if (StringUtils.isNotEmpty(enableParams)) {
                // The comparison is exact, so a value such as "true" or " 1" also gives false.
                val enabled = "1" == enableParams
                LogHelper.d(LOG_TAG, "obfuscation state: " + enabled + " (from config: " + enableParams + ")")
                return enabled
            }

            LogHelper.d(LOG_TAG, "no config found, default: disabled")
            return false
        } catch (e: Exception) {
            LogHelper.e(LOG_TAG, "check config failed: " + e.message + ", default: disabled")
            return false
        }
    }
}

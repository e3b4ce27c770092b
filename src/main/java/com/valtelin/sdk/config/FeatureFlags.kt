/*
 * isLeisureMode reads the OPEN_LEISURE_MODE flag from the SDKInformation singleton's data bundle
 * on every call, and gives false when it is unset. isPhoneLoginEnabled reads
 * PhoneEntranceManager's current value each time, and isPhoneEnabled is the same value under
 * another name.
 */
package com.valtelin.sdk.config

import com.valtelin.sdk.config3.LaasGlobalKeys
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.entrance.PhoneEntranceManager

/**
 * Feature switches read from the SDK's settings: the leisure mode flag of the data bundle and the
 * phone login gate that PhoneEntranceManager loads from the entrance config.
 */
object FeatureFlags {

    @JvmStatic
    fun isLeisureMode(): Boolean {
        return SDKInformation.getInstance().dataBundle
            .getBoolData(LaasGlobalKeys.OPEN_LEISURE_MODE, false)
    }

    @JvmStatic
    val isPhoneLoginEnabled: Boolean
        get() = PhoneEntranceManager.INSTANCE.isAllowPhoneLogin

    @JvmStatic
    val isPhoneEnabled: Boolean
        get() = isPhoneLoginEnabled
}

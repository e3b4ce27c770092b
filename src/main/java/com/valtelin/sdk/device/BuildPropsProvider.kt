/*
 * Contract for reading device identity values one call at a time. Every getter, the numeric SDK
 * level included, returns a non-null String. An implementation must therefore supply some string
 * when a value cannot be read, and callers that need numbers must parse them.
 */
package com.valtelin.sdk.device

/**
 * Device build properties and kernel values, read on demand (see [DeviceInfoProvider]).
 */
interface BuildPropsProvider {
    fun getUserAgent(): String
    fun getHttpAgent(): String
    fun getOsVersion(): String
    fun getSdkInt(): String
    fun getRelease(): String
    fun getModel(): String
    fun getManufacturer(): String
    fun getBrand(): String
    fun getProduct(): String
    fun getDevice(): String
    fun getBoard(): String
    fun getHardware(): String
    fun getRadioVersion(): String
    fun getDisplay(): String
    fun getFingerprint(): String
    fun getBootloader(): String
    fun getHost(): String
    fun getTags(): String
    fun getBuildType(): String
    fun getBuildId(): String
    fun getIncremental(): String
    fun getKernelQemu(): String
    fun getRootQemu(): String
    fun getBoardPlatform(): String
    fun getUuid(): String
    fun getBootId(): String
}

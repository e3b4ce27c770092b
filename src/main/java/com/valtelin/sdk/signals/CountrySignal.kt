/*
 * Wraps a country string as the "country" signal with UNIQUE metadata, returning the string
 * unchanged as its description.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class CountrySignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    override fun getTitle(): String {
        return "country"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        return value
    }


    /**
     * Overridden to always return true, so callers checking isRemoved treat this signal as removed
     * even though getValue and getDescription still return the wrapped string.
     */
    override fun isRemoved(): Boolean {
        return true
    }

    companion object {
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)

        fun getDefaultMeta(): VersionInfo {
            return CountrySignal.meta
        }
    }

}

package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class CountrySignal(override val value: String) : DeviceSignalSpec<String>() {
    override val title: String
        get() {
            return "country"
        }

    override val info: VersionInfo
        get() {
            return meta
        }

    override val description: String
        get() {
            return value
        }


    /**
     * Returns true for every instance, so removal never depends on the country string.
     */
    override val removed: Boolean get() {
        return true
    }

    companion object {
        /**
         * The UNIQUE level is fixed for the class and shared by every instance through info and
         * getDefaultMeta.
         */
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)

        fun getDefaultMeta(): VersionInfo {
            return CountrySignal.meta
        }
    }

}

package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

/**
 * The version code is taken as a String, so it is reported as text and never parsed or
 * range-checked here.
 */
class PackageVersionCodeSignal(override val value: String) : DeviceSignalSpec<String>() {
    override val title: String
        get() {
            return "packageVersionCode"
        }

    override val info: VersionInfo
        get() {
            return meta
        }

    override val description: String
        get() {
            return value
        }


    companion object {
        /**
         * This UNIQUE VersionInfo is shared and returned by both info and getDefaultMeta.
         */
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)

        fun getDefaultMeta(): VersionInfo {
            return PackageVersionCodeSignal.meta
        }
    }

}

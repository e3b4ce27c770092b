package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class PackageVersionNameSignal(override val value: String) : DeviceSignalSpec<String>() {
    override val title: String
        get() {
            return "packageVersionName"
        }

    override val info: VersionInfo
        get() {
            return meta
        }

    /**
     * Passed through unchanged, so spaces remain, unlike DeviceModelSignal, which replaces them.
     */
    override val description: String
        get() {
            return value
        }


    companion object {
        /**
         * The same VersionInfo is shared by all instances and by getDefaultMeta.
         */
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)

        fun getDefaultMeta(): VersionInfo {
            return PackageVersionNameSignal.meta
        }
    }

}

package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class PackageNameSignal(override val value: String) : DeviceSignalSpec<String>() {
    override val title: String
        get() {
            return "packageName"
        }

    override val info: VersionInfo
        get() {
            return meta
        }

    /**
     * Returned exactly as supplied, with no space replacement or trimming.
     */
    override val description: String
        get() {
            return value
        }


    companion object {
        /**
         * This UNIQUE VersionInfo is shared and also exposed through getDefaultMeta without an
         * instance.
         */
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)

        fun getDefaultMeta(): VersionInfo {
            return PackageNameSignal.meta
        }
    }

}

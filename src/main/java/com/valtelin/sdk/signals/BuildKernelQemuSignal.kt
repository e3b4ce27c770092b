package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

/**
 * Both description and getValue return the held String, with no parsing or trimming.
 */
class BuildKernelQemuSignal(override val value: String) : DeviceSignalSpec<String>() {

    override val title: String
        get() {
            return "buildKernelQemu"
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
         * This single VersionInfo is shared, so changing it changes info for every instance and
         * getDefaultMeta together.
         */
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)

        fun getDefaultMeta(): VersionInfo {
            return BuildKernelQemuSignal.meta
        }
    }

}

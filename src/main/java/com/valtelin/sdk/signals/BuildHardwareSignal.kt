package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

/**
 * Wraps the hardware string unchanged: description and getValue both return it as given, with no
 * trimming or space replacement.
 */
class BuildHardwareSignal(override val value: String) : DeviceSignalSpec<String>() {
    override val title: String
        get() {
            return "buildHardware"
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
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)

        /**
         * Returns the same shared VersionInfo that every instance reports through info.
         */
        fun getDefaultMeta(): VersionInfo {
            return BuildHardwareSignal.meta
        }
    }

}

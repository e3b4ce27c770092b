package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class DeviceBasebandSignal(override val value: String) : DeviceSignalSpec<String>() {
    override val title: String
        get() {
            return "deviceBaseband"
        }

    override val info: VersionInfo
        get() {
            return meta
        }

    /**
     * Returned as given, with no space replacement, unlike DeviceModelSignal.
     */
    override val description: String
        get() {
            return value
        }


    companion object {
        /**
         * The level is fixed per class, not per value. This class uses STABLE, while several
         * sibling signals use OPTIMAL or UNIQUE.
         */
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)

        fun getDefaultMeta(): VersionInfo {
            return DeviceBasebandSignal.meta
        }
    }

}

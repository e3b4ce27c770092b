package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class DeviceModelSignal(override val value: String) : DeviceSignalSpec<String>() {

    override val title: String
        get() {
            return "deviceModel"
        }

    override val info: VersionInfo
        get() {
            return meta
        }

    /**
     * Only description turns spaces into underscores, so "A B" gives "A_B". getValue returns the
     * original string.
     */
    override val description: String
        get() {
            return value.replace(" ", "_")
        }


    /**
     * Always returns true for this class, whatever model string it holds.
     */
    override val removed: Boolean get() {
        return true
    }

    companion object {
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)

        fun getDefaultMeta(): VersionInfo {
            return DeviceModelSignal.meta
        }
    }

}

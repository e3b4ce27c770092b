package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class DeviceSensorCountSignal(override val value: Int) : DeviceSignalSpec<Int>() {

    override val title: String
        get() {
            return "deviceSensorCnt"
        }

    override val info: VersionInfo
        get() {
            return meta
        }

    override val description: String
        get() {
            // Gives the decimal text of the count, so 42 gives "42" and -1 gives "-1". No range
            // check is applied.
            return Integer.toString(value)
        }


    /**
     * Always returns true for this class, independent of the count held.
     */
    override val removed: Boolean get() {
        return true
    }

    companion object {
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)

        fun getDefaultMeta(): VersionInfo {
            return DeviceSensorCountSignal.meta
        }
    }

}

/*
 * Wraps an integer count as the "deviceSensorCnt" signal, rendering it as decimal text for the
 * description, with STABLE metadata and a removed flag.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class DeviceSensorCountSignal(private val value: Int) : DeviceSignalSpec<Int>() {
    override fun getValue(): Int = value

    override fun getTitle(): String {
        return "deviceSensorCnt"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        // Plain base-10 text with no padding: 12 gives "12", and a negative count such as -1 gives
        // "-1".
        return Integer.toString(value)
    }


    /**
     * Overridden to true, as in the country, model, kernel and important-files signals.
     */
    override fun isRemoved(): Boolean {
        return true
    }

    companion object {
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)

        fun getDefaultMeta(): VersionInfo {
            return DeviceSensorCountSignal.meta
        }
    }

}

/*
 * Wraps a battery full-capacity string as a signal titled batteryFullCapacity, which uses the raw
 * string as its description, reports isRemoved as true and carries a STABLE descriptor for V_101.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class BatteryFullCapacitySignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    companion object {
        /**
         * This sits in the companion object, so getInfo returns the same VersionInfo object for
         * every instance.
         */
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)
    }

    override fun getTitle(): String = "batteryFullCapacity"
    override fun getDescription(): String = value
    override fun isRemoved(): Boolean = true
    override fun getInfo(): VersionInfo = descriptor
}

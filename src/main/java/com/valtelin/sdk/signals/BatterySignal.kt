/*
 * Wraps a battery string as a signal titled battery, which uses the raw string as its description
 * and carries a UNIQUE descriptor for V_101.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class BatterySignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    companion object {
        /**
         * The companion object owns this descriptor, so every instance shares it through getInfo.
         */
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)
    }

    override fun getTitle(): String = "battery"
    override fun getDescription(): String = value
    override fun getInfo(): VersionInfo = descriptor
}

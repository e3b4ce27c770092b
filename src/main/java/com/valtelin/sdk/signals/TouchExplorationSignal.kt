/*
 * Wraps a touch exploration string as a signal titled touchExplorationEnabled, which uses the raw
 * string as its description and carries a UNIQUE descriptor for V_101.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class TouchExplorationSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    companion object {
        /**
         * Every instance shares this one descriptor through the companion object.
         */
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)
    }

    override fun getTitle(): String = "touchExplorationEnabled"
    override fun getDescription(): String = value
    override fun getInfo(): VersionInfo = descriptor
}

/*
 * Wraps a 12-or-24-hour time setting string as a signal titled time12Or24, which uses the raw
 * string as its description and carries a UNIQUE descriptor for V_101.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class Time12Or24Signal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    companion object {
        /**
         * Every instance shares this one descriptor through the companion object.
         */
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)
    }

    override fun getTitle(): String = "time12Or24"
    override fun getDescription(): String = value
    override fun getInfo(): VersionInfo = descriptor
}

/*
 * Wraps a board platform string as a signal titled deviceBoardPlatform, which uses the raw string
 * as its description and carries an OPTIMAL descriptor for V_101.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class DeviceBoardPlatformSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    companion object {
        /**
         * Every instance shares this one descriptor through the companion object.
         */
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)
    }

    override fun getTitle(): String = "deviceBoardPlatform"
    override fun getDescription(): String = value
    override fun getInfo(): VersionInfo = descriptor
}

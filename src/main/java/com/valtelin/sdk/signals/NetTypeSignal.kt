/*
 * Wraps a network type string as a signal titled netType, which carries a UNIQUE descriptor for
 * V_101.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class NetTypeSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)
    }

    override fun getTitle(): String = "netType"
    /**
     * Calling toString on a String returns the same text, so the description equals the value.
     */
    override fun getDescription(): String = value.toString()
    override fun getInfo(): VersionInfo = descriptor
}

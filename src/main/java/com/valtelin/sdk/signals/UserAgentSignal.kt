/*
 * Wraps a user agent string as a signal titled userAgent, which uses the raw string as its
 * description, reports isRemoved as true and carries an OPTIMAL descriptor for V_101.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class UserAgentSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    companion object {
        /**
         * There is one VersionInfo per class, and getInfo returns it for every instance.
         */
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)
    }

    override fun getTitle(): String = "userAgent"
    override fun getDescription(): String = value
    override fun isRemoved(): Boolean = true
    override fun getInfo(): VersionInfo = descriptor
}

/*
 * Wraps a bootloader string as a signal titled bootloader, which uses the raw string as its
 * description and carries a STABLE descriptor for V_101.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class BootloaderSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    companion object {
        /**
         * There is one VersionInfo per class, and getInfo hands the same object to every instance.
         */
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)
    }

    override fun getTitle(): String = "bootloader"
    override fun getDescription(): String = value
    override fun getInfo(): VersionInfo = descriptor
}

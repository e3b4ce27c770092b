/*
 * Wraps a total storage figure as a signal titled totalStorage, which reports isRemoved as true
 * and carries a STABLE descriptor for V_101.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class TotalStorageSignal(private val value: Long) : DeviceSignalSpec<Long>() {
    override fun getValue(): Long = value
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)
    }

    override fun getTitle(): String = "totalStorage"
    /**
     * The Long is turned into plain decimal text with no unit or scaling applied.
     */
    override fun getDescription(): String = value.toString()
    override fun isRemoved(): Boolean = true
    override fun getInfo(): VersionInfo = descriptor
}

/*
 * Wraps a core count as a signal titled cpuCoreCnt, which reports isRemoved as true and carries a
 * STABLE descriptor for V_101.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class CpuCoreCountSignal(private val value: Int) : DeviceSignalSpec<Int>() {
    override fun getValue(): Int = value
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.STABLE)
    }

    override fun getTitle(): String = "cpuCoreCnt"
    /**
     * The Int is turned into decimal text, so a count of 8 is described as "8".
     */
    override fun getDescription(): String = value.toString()
    override fun isRemoved(): Boolean = true
    override fun getInfo(): VersionInfo = descriptor
}

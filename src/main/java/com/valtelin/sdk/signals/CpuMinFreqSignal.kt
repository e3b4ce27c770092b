/*
 * Wraps a minimum CPU frequency as a signal titled cpuMinFreq, which reports isRemoved as true and
 * carries an OPTIMAL descriptor for V_101.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class CpuMinFreqSignal(private val value: Long) : DeviceSignalSpec<Long>() {
    override fun getValue(): Long = value
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)
    }

    override fun getTitle(): String = "cpuMinFreq"
    /**
     * The Long is turned into plain decimal text with no unit or formatting added.
     */
    override fun getDescription(): String = value.toString()
    override fun isRemoved(): Boolean = true
    override fun getInfo(): VersionInfo = descriptor
}

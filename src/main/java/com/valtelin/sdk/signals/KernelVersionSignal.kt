/*
 * Wraps the kernel version string as the "kernelVersion" signal with OPTIMAL metadata, returning
 * it unchanged as the description.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class KernelVersionSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value

    override fun getTitle(): String {
        return "kernelVersion"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        return value
    }


    /**
     * Always true, so this signal is flagged removed even though its value is still kept and
     * described.
     */
    override fun isRemoved(): Boolean {
        return true
    }

    companion object {
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)

        fun getDefaultMeta(): VersionInfo {
            return KernelVersionSignal.meta
        }
    }

}

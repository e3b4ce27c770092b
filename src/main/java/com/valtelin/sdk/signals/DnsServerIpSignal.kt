/*
 * Wraps an array of DNS server strings as the "dnsServerIP" signal with UNIQUE metadata, joining
 * them into one description string.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class DnsServerIpSignal(private val value: Array<String>) : DeviceSignalSpec<Array<String>>() {
    /**
     * Returns the same array the signal was built with, so a caller that changes an element
     * changes what later getDescription calls produce.
     */
    override fun getValue(): Array<String> = value

    override fun getTitle(): String {
        return "dnsServerIP"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        // Joined in array order with a bare comma and no spaces: ["a", "b"] gives "a,b", and a
        // single entry is returned alone.
        return value.joinToString(",")
    }


    companion object {
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.UNIQUE)

        fun getDefaultMeta(): VersionInfo {
            return DnsServerIpSignal.meta
        }
    }

}

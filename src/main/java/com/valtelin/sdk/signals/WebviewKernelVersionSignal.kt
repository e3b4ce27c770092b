/*
 * Wraps a WebView kernel version string as a signal titled webviewKernelVersion, which carries an
 * OPTIMAL descriptor for V_101.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class WebviewKernelVersionSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    companion object {
        val descriptor = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)
    }

    override fun getTitle(): String = "webviewKernelVersion"
    /**
     * Only the description changes, because getValue still returns the raw string. Each space
     * becomes an underscore, so "a b c" becomes "a_b_c".
     */
    override fun getDescription(): String = value.replace(" ", "_")
    override fun getInfo(): VersionInfo = descriptor
}

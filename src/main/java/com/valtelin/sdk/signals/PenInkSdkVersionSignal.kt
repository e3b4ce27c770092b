/*
 * Wraps the SDK version string as the "penInkSDKVersion" signal with OPTIMAL metadata, returning
 * it unchanged as its description.
 */
package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class PenInkSdkVersionSignal(private val value: String) : DeviceSignalSpec<String>() {
    override fun getValue(): String = value
    override fun getTitle(): String {
        return "penInkSDKVersion"
    }

    override fun getInfo(): VersionInfo {
        return meta
    }

    override fun getDescription(): String {
        return value
    }


    companion object {
        /**
         * A single shared object; getInfo on any instance and getDefaultMeta both return it.
         */
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)

        fun getDefaultMeta(): VersionInfo {
            return PenInkSdkVersionSignal.meta
        }
    }

}

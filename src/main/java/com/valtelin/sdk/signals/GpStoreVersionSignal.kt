package com.valtelin.sdk.signals

import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.signal_providers.StabilityLevel
import com.valtelin.sdk.signals.DeviceSignalSpec.VersionInfo

class GpStoreVersionSignal(override val value: String) : DeviceSignalSpec<String>() {

    override val title: String
        get() {
            return "gpStoreVersion"
        }

    override val info: VersionInfo
        get() {
            return meta
        }

    /**
     * Only spaces become underscores, so "a b c" gives "a_b_c". Tabs and other whitespace pass
     * through unchanged.
     */
    override val description: String
        get() {
            return value.replace(" ", "_")
        }


    companion object {
        /**
         * This VersionInfo is shared by every instance and also returned by getDefaultMeta.
         */
        private val meta: VersionInfo = VersionInfo(Fingerprinter.Version.V_101, null, StabilityLevel.OPTIMAL)

        fun getDefaultMeta(): VersionInfo {
            return GpStoreVersionSignal.meta
        }
    }

}

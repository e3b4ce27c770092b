/*
 * Declares the check "checkSuExists" with MAXIMUM priority and a config built from
 * Fingerprinter.Version.V_101 and null. The companion's default and getVersion both return the
 * same defaultVersion instance, whatever CheckConfig the constructor receives.
 */
package com.valtelin.sdk.root

import com.valtelin.sdk.fingerprint.CheckBase
import com.valtelin.sdk.fingerprint.CheckConfig
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

class SuExistsCheck(override val value: CheckConfig) : CheckBase<CheckConfig>() {
    companion object {
        val default: CheckBase.Config get() = defaultVersion
        private val defaultVersion: CheckBase.Config = CheckBase.Config(Fingerprinter.Version.V_101, null)
    }

    override fun getVersion(): CheckBase.Config = defaultVersion
    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM
    override fun getName(): String = "checkSuExists"
}

package com.valtelin.sdk.devicecheck

import com.valtelin.sdk.fingerprint.CheckBase
import com.valtelin.sdk.fingerprint.CheckConfig
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

internal class BrandCheck(override val context: CheckConfig) : CheckBase<CheckConfig>(){

    companion object {
        val defaultSignal = CheckBase.Config(Fingerprinter.Version.V_101)
    }

    override val default: Config
        get() = defaultSignal
    override val priority: SignalPriority
        get() = SignalPriority.MAXIMUM
    /**
     * Returns a constant, so every BrandCheck reports the same name regardless of the context
     * passed in.
     */
    override fun checkName() = "checkBrand"

}

package com.valtelin.sdk.devicecheck

import com.valtelin.sdk.fingerprint.CheckBase
import com.valtelin.sdk.fingerprint.CheckConfig
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

internal class BrandCheck(private val value: CheckConfig) : CheckBase<CheckConfig>(){

    companion object {
        val defaultSignal = CheckBase.Config(Fingerprinter.Version.V_101)
    }

    override fun getResult(): Config = defaultSignal
    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM

    override fun getValue(): CheckConfig = value
    /**
     * Returns a constant, so every BrandCheck reports the same name regardless of the value
     * passed in.
     */
    override val checkName: String
        get() = "checkBrand"

}

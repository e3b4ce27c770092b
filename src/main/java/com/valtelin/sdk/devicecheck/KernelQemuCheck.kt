package com.valtelin.sdk.devicecheck

import com.valtelin.sdk.fingerprint.CheckBase
import com.valtelin.sdk.fingerprint.CheckConfig
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

internal class KernelQemuCheck(private val value: CheckConfig) : CheckBase<CheckConfig>() {

    companion object {
        val defaultSignal = CheckBase.Config(
            Fingerprinter.Version.V_101
        )
    }

    /**
     * getResult hands back the shared companion Config, not a fresh one per call or instance,
     * whatever value is passed.
     */
    override fun getResult(): Config = defaultSignal

    override fun getPriority(): SignalPriority = SignalPriority.MAXIMUM

    override fun getValue(): CheckConfig = value

    override val checkName: String
        get() = "checkKernelQemu"

}

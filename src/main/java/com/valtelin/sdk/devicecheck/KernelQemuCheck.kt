package com.valtelin.sdk.devicecheck

import com.valtelin.sdk.fingerprint.CheckBase
import com.valtelin.sdk.fingerprint.CheckConfig
import com.valtelin.sdk.peninksdk.Fingerprinter
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

internal class KernelQemuCheck(override val context: CheckConfig) : CheckBase<CheckConfig>() {

    companion object {
        val defaultSignal = CheckBase.Config(
            Fingerprinter.Version.V_101
        )
    }

    /**
     * The getter hands back the shared companion Config, not a fresh one per call or instance,
     * whatever context is passed.
     */
    override val default: Config
        get() = defaultSignal

    override val priority: SignalPriority
        get() = SignalPriority.MAXIMUM

    override fun checkName() = "checkKernelQemu"

}

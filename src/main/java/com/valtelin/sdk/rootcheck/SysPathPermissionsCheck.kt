/*
 * Reports a system-path-permissions CheckResult given at construction as a maximum-priority signal
 * named checkSysPathPermissions, with version 101 Info.
 */
package com.valtelin.sdk.rootcheck

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.check.DetectedSignal.Info
import com.valtelin.sdk.peninksdk.Fingerprinter.Version
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

internal class SysPathPermissionsCheck(
    private val signal: CheckResult,
) : DetectedSignal<CheckResult>() {

    override fun getName() = "checkSysPathPermissions"

    override fun getPriority() = SignalPriority.MAXIMUM

    override fun getInfo(): Info = default

    override fun getValue(): CheckResult = signal

    companion object {
        /**
         * This companion Info is the one CheckRegistry passes to CheckFactory for this check, and
         * every instance returns it.
         */
        val default: Info = Info(Version.V_101, null)
    }
}

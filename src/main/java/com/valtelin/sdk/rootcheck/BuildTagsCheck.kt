/*
 * Presents a build-tags CheckResult supplied at construction as a medium-priority signal with
 * shared version 101 Info, doing no detection itself.
 */
package com.valtelin.sdk.rootcheck

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.check.DetectedSignal.Info
import com.valtelin.sdk.peninksdk.Fingerprinter.Version
import com.valtelin.sdk.peninksdk.envrisk.SignalPriority

internal class BuildTagsCheck(
    private val signal: CheckResult,
) : DetectedSignal<CheckResult>() {

    override fun getName() = "checkBuildTags"

    override fun getPriority() = SignalPriority.MEDIAN

    override fun getInfo(): Info = default

    override fun getValue(): CheckResult = signal

    companion object {
        /**
         * This is a single companion value, so all BuildTagsCheck instances return the same Info.
         */
        val default: Info = Info(Version.V_101, null)
    }
}

/*
 * Builds the repacking signal at most once, on first use, and hands it out only for version 101.
 */
package com.valtelin.sdk.repacking

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter.Version

internal class RepackingCheckFactory(
    private val detector: RepackingDetector,
) {
    /**
     * The detector runs on the first read only, and later reads reuse the same check.
     */
    val repackingCheck by lazy {
        RepackingCheck(detector.detect())
    }

    fun forVersion(version: Version): DetectedSignal<CheckResult>? =
        when (version) {
            Version.V_101 -> repackingCheck
            else -> null
        }
}

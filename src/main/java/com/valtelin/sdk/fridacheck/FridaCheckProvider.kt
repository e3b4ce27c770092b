/*
 * Maps a fingerprint version to the Frida signal check, which is built lazily, so the detector
 * runs once, on first access.
 */
package com.valtelin.sdk.fridacheck

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter

class FridaCheckProvider(private val detector: EnvDetectProvider) {

    val check: FridaSignalCheck by lazy { FridaSignalCheck(detector.getSignalsProvider()) }

    fun forVersion(version: Fingerprinter.Version): DetectedSignal<CheckResult>? {
        return when (version) {
            // Only V_101 has this check, and every other version gets null.
            Fingerprinter.Version.V_101 -> check
            else -> null
        }
    }
}

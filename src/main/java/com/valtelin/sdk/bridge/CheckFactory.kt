/*
 * Runs a check's builder only when the version falls inside the Info's range, so an out-of-range
 * check is never built. Callers get null both then and when checkFn itself returns null.
 */
package com.valtelin.sdk.bridge

import com.valtelin.sdk.check.CheckResult
import com.valtelin.sdk.check.DetectedSignal
import com.valtelin.sdk.peninksdk.Fingerprinter

/**
 * Builds a check only when the requested version lies within the check's Info: from
 * addedInVersion up to, but not including, removedInVersion.
 */
class CheckFactory {
    companion object {
        @JvmStatic
        fun create(
            version: Fingerprinter.Version,
            info: DetectedSignal.Info,
            checkFn: () -> DetectedSignal<CheckResult>?
        ): DetectedSignal<CheckResult>? {
            val removed = info.removedInVersion
            // Example: added 3, removed 5 accepts 3 and 4.
            val inRange = version >= info.addedInVersion && (removed == null || version < removed)
            return if (inRange) checkFn() else null
        }
    }
}

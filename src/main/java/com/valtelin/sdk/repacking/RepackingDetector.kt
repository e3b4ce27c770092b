/*
 * Contract for a single repackaging probe reporting through CheckResult.
 */
package com.valtelin.sdk.repacking

import com.valtelin.sdk.check.CheckResult

/**
 * Tells whether the running APK was repackaged.
 */
interface RepackingDetector {
    fun detect(): CheckResult
}

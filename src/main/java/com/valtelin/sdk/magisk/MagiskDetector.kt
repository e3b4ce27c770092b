package com.valtelin.sdk.magisk

import com.valtelin.sdk.check.CheckResult

/**
 * Magisk traces: its binaries and its apps.
 */
interface MagiskDetector {
    val buildInfo: CheckResult
    val appInfo: CheckResult
}

package com.valtelin.sdk.check

/**
 * The outcome of one environment check: a readable description and the value handed to the
 * native scorer ("1" detected, "0" not detected).
 */
data class CheckResult(
    val info: String,
    @get:JvmName("getResultValue")
    val value: String
)

/*
 * Holds the string outcome of six environment checks, one field per detection type.
 */
package com.valtelin.sdk.model

data class EnvRiskResult(
    val rootDetectionResult: String,
    val emuDetectionResult: String,
    val dualAppDetectionResult: String,
    val repackingDetectionResult: String,
    val magiskDetectionResult: String,
    val fridaDetectionResult: String
)

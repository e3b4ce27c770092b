/*
 * Groups a device ID with four other device identifiers, all held as strings.
 */
package com.valtelin.sdk.model

data class DeviceIdResult(
    val deviceId: String,
    val gsfId: String,
    val androidId: String,
    val mediaDrmId: String,
    val gaId: String
)

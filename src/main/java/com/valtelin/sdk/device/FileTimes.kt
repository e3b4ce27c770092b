package com.valtelin.sdk.device

/**
 * The change, modification and access times of one file, in seconds since the epoch.
 */
data class FileTimes(
    val path: String,
    val changedTime: Long,
    val modifiedTime: Long,
    val accessTime: Long
)

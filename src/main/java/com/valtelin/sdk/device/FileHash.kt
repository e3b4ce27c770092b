package com.valtelin.sdk.device

/**
 * The hash of the file names under one path.
 */
data class FileHash(
    val path: String,
    val hash: String
)

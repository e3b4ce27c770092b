package com.valtelin.sdk.network.encrypt

/**
 * 文件名：EncryptedResult.kt
 */
data class EncryptedResult(
    val encrypted: Boolean = false,
    val params: Map<String, String>,
    val headers: Map<String, String>? = null,
)

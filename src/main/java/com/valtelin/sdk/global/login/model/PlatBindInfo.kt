package com.valtelin.sdk.global.login.model

/**
 * One platform's bind state as sent to the web page: the two-letter platform code, the bound
 * account id and its display name ("" when not bound).
 */
data class PlatBindInfo(
    val type: String?,
    val id: String?,
    val name: String?,
)

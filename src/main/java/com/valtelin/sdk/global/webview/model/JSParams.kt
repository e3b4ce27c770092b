/*
 * Holds an optional typed payload and three optional strings, each defaulting to null.
 */
package com.valtelin.sdk.global.webview.model

data class JSParams<T>(
    val data: T? = null,
    val result: String? = null,
    val msg: String? = null,
    val loginPath: String? = null,
)

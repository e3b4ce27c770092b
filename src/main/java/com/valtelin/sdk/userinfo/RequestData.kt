/*
 * Bundles one request's URL, method code, string parameters, progress-display flag and JSON
 * callback.
 */
package com.valtelin.sdk.userinfo

import com.valtelin.sdk.callback.JsonCallback

data class RequestData(
    val url: String,
    val requestMethod: Int,
    val params: MutableMap<String, String>,
    val isShowProgress: Boolean,
    val callback: JsonCallback<*>
)

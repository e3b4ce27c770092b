/*
 * Bundles one request's URL, method code, parameters, progress flag and callback.
 */
package com.valtelin.sdk.data2

import com.valtelin.sdk.callback.SimpleCallback

data class RequestData(val url: String, val requestMethod: Int, val params: MutableMap<String, String>, val isShowProgress: Boolean, val callback: SimpleCallback<*>) {
}

/*
 * ApiResponse with an optional string map payload; the short constructor leaves it null.
 */
package com.valtelin.sdk.result

class MapResponse(
    code: Int, msg: String, params: Map<String, String>?, netError: Boolean = false
    ) :
    ApiResponse<Map<String, String>?>(code, msg,netError, params) {

    constructor(code: Int, msg: String, netError: Boolean = false) : this(code, msg, null, netError)
}

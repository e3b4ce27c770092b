/*
 * ApiResponse with an optional JSONObject payload; the short constructor leaves it null.
 */
package com.valtelin.sdk.result

import org.json.JSONObject

class JsonResponse(
    code: Int, msg: String, data: JSONObject?, netError: Boolean = false
) :
    ApiResponse<JSONObject?>(code, msg,netError, data) {

    constructor(code: Int, msg: String, netError: Boolean = false) : this(code, msg, null, netError)
}

/*
 * Declares web-based URL resolution plus bind and login calls that take an activity, URL, user id
 * and bundle, and report a JSONObject through a no-op-default callback.
 */
package com.valtelin.sdk.deeplink

import android.app.Activity
import android.os.Bundle

import org.json.JSONObject

interface WebAuthBridge {
    fun resolveUrl(url: String): String

    fun webBind(
        context: Activity,
        url: String,
        userId: String,
        bundle: Bundle,
        callback: (result: JSONObject) -> Unit = {}
    )


    fun webLogin(
        context: Activity, url: String, userId: String, bundle: Bundle,
        callback: (result: JSONObject) -> Unit = {}
    )
}

/*
 * Passes the launch intent, null included, to the single DeeplinkParamsCollector instance with its
 * flag set to true. This object holds no state of its own.
 */
package com.valtelin.sdk.deeplink

import android.content.Context
import android.content.Intent
import com.valtelin.sdk.deeplink3.DeeplinkParamsCollector

/**
 * Entry for a launch intent's deep link: its data and sign parameters are collected and kept for
 * the game (sqSDKGetDeepLinkData) and for the deep-link popup.
 */
object DeeplinkHandler {

    @JvmStatic
    fun handle(context: Context, intent: Intent?) {
        DeeplinkParamsCollector.INSTANCE.collectFromIntent(context, intent, true)
    }
}

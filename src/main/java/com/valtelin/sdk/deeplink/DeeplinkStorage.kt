/*
 * Returns the collector's current parameters, so what it reads depends on intents earlier passed
 * to DeeplinkHandler.
 */
package com.valtelin.sdk.deeplink

import android.os.Bundle
import com.valtelin.sdk.deeplink3.DeeplinkParamsCollector

/**
 * Read side of the collected deep-link parameters (data and sign keys of DeeplinkParamsCollector).
 */
object DeeplinkStorage {

    @JvmStatic
    fun readBundle(): Bundle = DeeplinkParamsCollector.INSTANCE.getCurrentParams2()
}

/*
 * Wraps one event report: each send builds its own TcaActionInterceptor for the fixed url, hands
 * it the extra params, and lets it deliver the result to the listener.
 */
package com.valtelin.sdk.request

import android.content.Context
import android.os.Bundle

import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.interceptor2.TcaActionInterceptor
import com.valtelin.sdk.listener4.TriggerInterruptListener
import com.valtelin.sdk.prefs.RoleInfo

/**
 * Sends one event with its candidate triggers, the role fields and extra params to url, and hands
 * the server's verdict to the callback.
 */
class TcaTriggerRequest(private val url: String) {

    fun send(
        activity: Context,
        eventName: String,
        eventValue: String,
        triggers: List<Trigger>?,
        roleInfo: RoleInfo?,
        extValues: Bundle?,
        callback: TriggerInterruptListener?
    ) {
        // A new interceptor per call means one send's extValues can never be seen by another send.
        val interceptor = TcaActionInterceptor(url)
        // Set before report so the extras are in place when the event is handed over.
        interceptor.extValues = extValues
        interceptor.report(activity, eventName, eventValue, triggers, roleInfo, callback)
    }
}

/*
 * Bundles an event code, message and string parameters, holding the activity weakly so events
 * don't keep it alive.
 */
package com.valtelin.sdk.event2

import android.app.Activity
import java.lang.ref.WeakReference

data class SDKEvent @JvmOverloads constructor(
        val code: Int,
        val msg:  String,
        val params: Map<String,String>,
        val gameActivityRef: WeakReference<Activity?>? = null
) {
    val gameActivity: Activity?
        get() = gameActivityRef?.get()
}

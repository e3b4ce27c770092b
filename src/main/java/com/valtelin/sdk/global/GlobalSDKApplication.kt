/*
 * Startup hook: after the parent's onCreate it flags the SDK as initialized, enables debug logging
 * under a fixed tag, runs the host init task and starts the data monitor with a game event
 * tracker.
 */
package com.valtelin.sdk.global

import android.content.Context
import com.valtelin.sdk.api.DebugLogSetup
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.init.HostInitTask
import com.valtelin.sdk.tracking.GameEventTracker

class GlobalSDKApplication : DebugLogSetup() {
    override fun onCreate(context: Context) {
        super.onCreate(context)
        mIsInit = true
        initDebug(context, "LAASGlobal_GLOBAL")
        val initTask = HostInitTask(context)
        initTask.execute()
        RiverDataMonitor.getInstance().init(context, GameEventTracker())
    }

    companion object {
        var mIsInit = false
    }
}

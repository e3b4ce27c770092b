/*
 * Marks a trigger ready without doing any work. On execution it asks BusinessFloatViewManager to
 * run its dummy step, and both paths answer a non-null callback with code 1. It parses no trigger
 * data and builds no Bundle. It is persistent, recordable and not silent, and allows 99 retries.
 */
package com.valtelin.sdk.action2

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.global.floatview.business.BusinessFloatViewManager
import com.valtelin.sdk.tca.AbstractTcaAction
import com.valtelin.sdk.listener4.ActionFinishedListener as TriggerCallback
import org.json.JSONObject

/**
 * 占位Action：作为占位执行点，执行时刷新业务浮窗。
 */
class TcaDummyAction(actionName: String) : AbstractTcaAction(actionName) {
    override fun init(context: Context) {}
    override fun getPriority(): Int = 2

    override fun getActionType(): String = TAG

    override fun onTriggerData(mode: Int, allTrigger: JSONObject?, ud: Any?) {
        // 无参数
    }

    override fun isRecordable(): Boolean = true

    override fun toBundle(ud: Any?): Bundle? = null

    override fun getRetryCount(): Int = 99

    override fun isPersistent(): Boolean = true

    override fun isSilent(): Boolean = false

    override fun finishWithSuccess(context: Context?, trigger: Trigger, callback: TriggerCallback?) {
        LogHelper.i(TAG, "beforeProcess: mark ready, trigger=" + trigger.tcaActionId)
        callback?.onFinished(1, "dummy ready", this, trigger)
    }

    override fun execute(context: Context?, trigger: Trigger, callback: TriggerCallback?) {
        LogHelper.i(TAG, "process: all popups done, flush float, trigger=" + trigger.tcaActionId)
        // The callback sits in finally, so the caller hears success even when onDummyProcess
        // throws. The exception is logged and not rethrown.
        try {
            BusinessFloatViewManager.onDummyProcess()
        } catch (e: Exception) {
            LogHelper.e(TAG, "process: onDummyProcess threw, msg=" + e.message)
        } finally {
            callback?.onFinished(1, "dummy executed", this, trigger)
        }
    }

    override fun onTriggerError(trigger: Trigger, e: Exception) {
        // The base handling runs first; this override only adds a log line.
        super.onTriggerError(trigger, e)
        LogHelper.d(TAG, "processCancel: dummy cancelled, trigger=" + trigger.tcaActionId)
    }

    companion object {
        const val TAG = "TCADummyAction"
    }
}

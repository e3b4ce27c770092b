package com.valtelin.sdk.action2

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.global.floatview.business.BusinessFloatViewManager
import com.valtelin.sdk.action.BaseAction
import com.valtelin.sdk.listener4.ActionFinishedListener as TriggerCallback
import org.json.JSONObject

/**
 * 占位Action：作为占位执行点，执行时刷新业务浮窗。
 */
class TcaDummyAction(actionName: String) : BaseAction(actionName) {
    override fun init(context: Context) {}
    override val actionType: Int get() = 2

    override val actionName: String get() = TAG

    override fun parseParams(mode: Int, allTrigger: JSONObject?, ud: Any?) {
        // 无参数
    }

    override val isActivated: Boolean get() = true

    override fun buildRoleParams(ud: Any?): Bundle? = null

    override val priority: Int get() = 99

    override val isAsync: Boolean get() = true

    override val isFinal: Boolean get() = true

    /**
     * Reports ready at once with code 1 and does no work, so it never blocks the steps before
     * process.
     */
    override fun beforeProcess(context: Context?, trigger: Trigger, callback: TriggerCallback?) {
        LogHelper.i(TAG, "beforeProcess: mark ready, trigger=" + trigger.tcaActionId)
        callback?.onFinished(1, "dummy ready", this, trigger)
    }

    override fun process(context: Context?, trigger: Trigger, callback: TriggerCallback?) {
        LogHelper.i(TAG, "process: all popups done, flush float, trigger=" + trigger.tcaActionId)
        // A failure in processQueue is only logged.
        try {
            BusinessFloatViewManager.onDummyProcess()
        } catch (e: Exception) {
            LogHelper.e(TAG, "process: onDummyProcess threw, msg=" + e.message)
        } finally {
            // finally reports code 1 even after an exception, so the caller of this async action
            // always gets a completion.
            callback?.onFinished(1, "dummy executed", this, trigger)
        }
    }

    override fun processCancel(trigger: Trigger) {
        super.processCancel(trigger)
        LogHelper.d(TAG, "processCancel: dummy cancelled, trigger=" + trigger.tcaActionId)
    }

    companion object {
        const val TAG = "TCADummyAction"
    }
}

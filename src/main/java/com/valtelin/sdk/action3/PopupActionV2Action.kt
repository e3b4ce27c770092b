/*
 * Turns a server-sent popup configuration into a task for the task framework. onTriggerData caches
 * the "sdkPopup" object tagged with its trigger mode. init then hands that object to
 * PopupManagerV2 with this action as the listener. When PopupManagerV2 calls onTrigger, the task
 * is marked ready in TcaTaskExecutor under the action id. execute and finishWithSuccess then ask
 * PopupManagerV2 to show the popup and map its outcome onto the ActionFinishedListener.
 * onTriggerData must run before init, or PopupManagerV2 receives a null config.
 */
package com.valtelin.sdk.action3

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.callback.PopupCallback
import com.valtelin.sdk.config3.RoleData
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.popup.TriggerPopupInfo
import com.valtelin.sdk.core.tca.exceptions.TaskConflictException
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.floatpopup.PopupManagerV2
import com.valtelin.sdk.listener4.ActionFinishedListener
import com.valtelin.sdk.event3.TriggerPopupListener
import com.valtelin.sdk.tca.AbstractTcaAction
import com.valtelin.sdk.task2.TcaTaskExecutor
import com.valtelin.sdk.util.StringUtils
import org.json.JSONException
import org.json.JSONObject

open class PopupActionV2Action(actionName: String) : AbstractTcaAction(actionName), TriggerPopupListener {

    private var popupInfo: JSONObject? = null
    private var roleInfo: RoleData? = null

    override fun getActionType(): String = ACTION_NAME

    /**
     * Recording is allowed only after onTriggerData has stored a non-empty popup config.
     */
    override fun isRecordable(): Boolean = popupInfo != null

    override fun getPriority(): Int = 2

    override fun getRetryCount(): Int = 9

    override fun isPersistent(): Boolean = true

    override fun onTriggerStart(trigger: Trigger) {
        // Cancels any pending popup task for this event name, event value and action id before the
        // trigger starts.
        PopupManagerV2.cancelPopupTask(trigger.eventName, trigger.eventValue, "${trigger.tcaActionId}")
    }

    override fun onTriggerError(trigger: Trigger, e: Exception) {
        LogHelper.e(actionType, "processRejected trigger:$trigger e:${e.message}")
        // Only a task conflict is reported to PopupManagerV2 as a show failure, with code -7.
        // Every other error is only logged.
        if (e is TaskConflictException) {
            PopupManagerV2.trackPopupShowFailed(trigger.eventName,
                trigger.eventValue,
                "${trigger.tcaActionId}",
                -7,
                "存在互斥的任务，弹屏不执行！")
        }
    }

    override fun init(context: Context) {
        PopupManagerV2.init(context, popupInfo, this)
    }

    override fun toBundle(opts: Any?): Bundle {
        // A RoleData argument replaces the cached role. Any other argument keeps the role cached
        // earlier, so the last role seen is reused for later bundles.
        if (opts is RoleData) {
            roleInfo = opts
        }
        val output = PopupManagerV2.buildUserBundle()

        // If no role has ever been cached, the bundle goes back exactly as PopupManagerV2 built
        // it.
        roleInfo?.let {
            val roleId = it.roleId
            val serverId = it.serverId
            val roleLevel = it.roleLevel
            val roleName = it.roleName
            val castleLevel = it.castleLevel
            val vipLevel = it.vipLevel
            val diamondAmount = it.diamonds


            output.putString("roleId", roleId)
            output.putString("roleLevel", roleLevel)
            output.putString("serverId", serverId)
            output.putString("roleName", roleName)
            output.putString("castleLevel", castleLevel)
            output.putString("vipLevel", vipLevel)
            output.putString("diamonds", diamondAmount)
        }

        return output
    }

    override fun onTrigger(trigger: TriggerPopupInfo) {

        // The action id is turned into the same string key that the PopupManagerV2 calls use, so
        // the executor and the manager refer to one task.
        TcaTaskExecutor.makeTaskReady("${trigger.tcaActionId}", this)
    }

    override fun execute(context: Context, trigger: Trigger, callback: ActionFinishedListener?) {

        PopupManagerV2.realShowPopup(trigger.eventName,
            trigger.eventValue,
            "${trigger.tcaActionId}",
            object : PopupCallback<TriggerPopupInfo> {
                override fun onFinished(result: TriggerPopupInfo) {

                    // Success is reported as code 1. A failure passes PopupManagerV2's own code
                    // and message through unchanged.
                    callback?.onFinished(1, "success", this@PopupActionV2Action, trigger)
                }

                override fun onFailed(result: TriggerPopupInfo, code: Int, message: String) {

                    callback?.onFinished(code, message, this@PopupActionV2Action, trigger)
                }
            })
    }

    override fun finishWithSuccess(context: Context, trigger: Trigger, callback: ActionFinishedListener?) {

        // Only the failure path reaches the callback here. A successful show leaves the callback
        // unnotified.
        PopupManagerV2.tcaPopupWindow(context, "${trigger.tcaActionId}", trigger.eventName, trigger.eventValue, trigger, object : PopupCallback<TriggerPopupInfo> {
            override fun onFinished(result: TriggerPopupInfo) {


            }

            override fun onFailed(result: TriggerPopupInfo, code: Int, message: String) {

                callback?.onFinished(code, message, this@PopupActionV2Action, trigger)
            }
        })
    }

    override fun onTriggerData(tcaMode: Int, tcaInfo: JSONObject?, opts: Any?) {
        // A null payload leaves both the cached role and popupInfo untouched.
        tcaInfo ?: return
        if (opts is RoleData) {
            roleInfo = opts
        }

        try {
            val tmpPopInfo = parseResult("sdkPopup", tcaInfo)
            // A missing or empty "sdkPopup" object keeps the previous popupInfo. For example,
            // {"sdkPopup":{"a":1}} with mode 2 stores {"a":1,"triggerMode":2}, and a later
            // {"sdkPopup":{}} leaves that stored value unchanged.
            if (tmpPopInfo != null && tmpPopInfo.length() > 0) {
                tmpPopInfo.put("triggerMode", tcaMode)
                popupInfo = tmpPopInfo
            }
        } catch (e: JSONException) {
            LogHelper.w(actionType, "parseJSON error:${e.localizedMessage}")
        }

        LogHelper.i(actionType, "mode = $tcaMode popInfo :${StringUtils.toSafeString(popupInfo)}")
    }

    override fun parseResult(action: String, tcaInfo: JSONObject?): JSONObject? {
        tcaInfo ?: return null

        // An empty key yields null. optJSONObject also returns null when the key is missing or
        // does not hold an object.
        if (StringUtils.isEmpty(action)) return null
        try {
            return tcaInfo.optJSONObject(action)
        } catch (e: Exception) {
            LogHelper.e(actionType, "parseJSON e:${e.message}")
        }
        return null
    }

    companion object {
        const val ACTION_NAME = "PopupActionV2"
    }

}

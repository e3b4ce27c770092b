/*
 * Connects popup display to the trigger and action framework by handing trigger fields to
 * PopupManagerV2 and passing results back to the listener. handlePopupData stores the "sdkPopup"
 * sub-object, tagged with the trigger mode. init then hands that stored object to PopupManagerV2,
 * so handlePopupData must run first or init receives null. Role info is shared state: whichever of
 * buildRoleBundle or handlePopupData last received a RoleInfo sets it, and every later bundle uses
 * it. runTrigger, requestPopup, onTriggerRejected and removeTrigger all identify the popup by
 * event name, event value and the action id as a string.
 */
package com.valtelin.sdk.action2

import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.action.BaseAction
import com.valtelin.sdk.callback.PopupCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.popup.TriggerPopupInfo
import com.valtelin.sdk.core.tca.exceptions.TaskConflictException
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.floatpopup.PopupManagerV2
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.popup.ActionHandler
import com.valtelin.sdk.popupmanager.PopupManager
import com.valtelin.sdk.prefs.RoleInfo
import com.valtelin.sdk.listener4.ActionFinishedListener as TriggerCallback
import org.json.JSONException
import org.json.JSONObject

/**
 * 弹屏（TCA v2）。
 */
open class PopupActionV2(actionName: String) : BaseAction(actionName), ActionHandler {
    /**
     * Arguments that are not a RoleInfo leave this unchanged, so the last RoleInfo seen stays in
     * use.
     */
    private var roleInfo: RoleInfo? = null
    /**
     * This is replaced only when a non-empty "sdkPopup" object is found, so a missing or empty one
     * keeps the previous value.
     */
    private var popupData: JSONObject? = null

    override fun hasPopupData(): Boolean = popupData != null

    override fun getActionType(): Int = 2

    override fun getActionName(): String = TAG

    override fun isEnabled(): Boolean = true

    override fun getOrder(): Int = 9

    /**
     * Only failures reach the callback from this path; requestPopup is the path that also reports
     * success.
     */
    override fun runTrigger(activity: Context, trigger: Trigger, callback: TriggerCallback?) {
        PopupManagerV2.tcaPopupWindow(
            activity,
            trigger.tcaActionId.toString(),
            trigger.eventName,
            trigger.eventValue,
            trigger,
            object : PopupCallback<TriggerPopupInfo> {
                override fun onFinished(info: TriggerPopupInfo?) {
                }

                override fun onFailed(info: TriggerPopupInfo?, errorCode: Int, errorMessage: String?) {
                    // The error code and message pass through unchanged, together with this action
                    // and the trigger.
                    callback?.onFinished(errorCode, errorMessage, this@PopupActionV2, trigger)
                }
            }
        )
    }

    override fun init(context: Context) {
        // Whatever popupData holds at this moment is passed, including null.
        PopupManagerV2.init(context, popupData, this)
    }

    override fun buildRoleBundle(roleInfo: Any?): Bundle {
        if (roleInfo is RoleInfo) {
            this.roleInfo = roleInfo
        }
        // Role fields are added on top of the user bundle; if no RoleInfo has ever been seen, the
        // bundle holds only the user fields.
        val bundle = PopupManagerV2.buildUserBundle()

        // add role info
        this.roleInfo?.let {
            bundle.putString("roleId", it.roleId)
            bundle.putString("roleLevel", it.roleLevel)
            bundle.putString("serverId", it.serverId)
            bundle.putString("roleName", it.roleName)
            bundle.putString("castleLevel", it.castleLevel)
            bundle.putString("vipLevel", it.vipLevel)
            bundle.putString("diamonds", it.diamonds)
        }
        return bundle
    }

    override fun handlePopupData(triggerMode: Int, data: JSONObject?, userInfo: Any?) {
        // Null data returns before the role info is updated, so neither field changes.
        if (data == null) return
        if (userInfo is RoleInfo) {
            this.roleInfo = userInfo
        }
        try {
            val sub = parseSubObject("sdkPopup", data)
            if (sub != null && sub.length() > 0) {
                // This writes into the object held inside data, for example {"sdkPopup":{"id":1}}
                // with mode 3 stores {"id":1,"triggerMode":3}.
                sub.put("triggerMode", triggerMode)
                popupData = sub
            }
        } catch (e: JSONException) {
            LogHelper.w(getActionName(), "parseJSON error:" + e.localizedMessage)
        }
        // The log runs even when nothing was stored, so it can show an earlier popupData or null.
        LogHelper.i(getActionName(), "mode = $triggerMode popInfo :${StringUtils.toJsonString(popupData)}")
    }

    override fun requestPopup(activity: Context, trigger: Trigger, callback: TriggerCallback?) {
        PopupManagerV2.realShowPopup(
            trigger.eventName,
            trigger.eventValue,
            trigger.tcaActionId.toString(),
            object : PopupCallback<TriggerPopupInfo> {
                override fun onFinished(info: TriggerPopupInfo?) {
                    // Success is always reported as code 1 with the message "success".
                    callback?.onFinished(1, "success", this@PopupActionV2, trigger)
                }

                override fun onFailed(info: TriggerPopupInfo?, errorCode: Int, errorMessage: String?) {
                    callback?.onFinished(errorCode, errorMessage, this@PopupActionV2, trigger)
                }
            }
        )
    }

    /**
     * Every rejection is logged, but only a TaskConflictException is tracked as a show failure,
     * with code -7.
     */
    override fun onTriggerRejected(trigger: Trigger, e: Exception) {
        LogHelper.e(getActionName(), "processRejected trigger:$trigger e:${e.message}")
        if (e is TaskConflictException) {
            PopupManagerV2.trackPopupShowFailed(
                trigger.eventName,
                trigger.eventValue,
                trigger.tcaActionId.toString(),
                -7,
                "存在互斥的任务，弹屏不执行！"
            )
        }
    }

    override fun removeTrigger(trigger: Trigger) {
        // The cancel uses the same three identifiers that runTrigger and requestPopup use to show
        // the popup.
        PopupManagerV2.cancelPopupTask(
            trigger.eventName,
            trigger.eventValue,
            trigger.tcaActionId.toString()
        )
    }

    override fun completePopup(info: TriggerPopupInfo) {
        // Completion is reported by tcaActionId alone, along with this handler.
        PopupManager.onPopupCompleted(info.tcaActionId, this)
    }

    /**
     * Returns null when data is null, the key is empty, the key is missing or not a JSON object,
     * or an exception is caught.
     */
    override fun parseSubObject(key: String, data: JSONObject?): JSONObject? {
        try {
            if (data != null && !StringUtils.isEmpty(key)) {
                return data.optJSONObject(key)
            }
        } catch (e: Exception) {
            LogHelper.e(getActionName(), "parseJSON e:${e.message}")
        }
        return null
    }

    companion object {
        const val TAG = "PopupActionV2"
    }
}

/*
 * Holds a deeplink popup configuration taken from trigger data and drives its display through
 * GlobalDeeplinkPopupMgr. onTriggerData stores the "deepLinkPopup" object and caches role data,
 * and toBundle turns the cached role into request parameters. activateDeeplinkPopup saves the
 * finish callback, picks an action id from adList and asks the manager to prepare the popup.
 * onTrigger then shows the popup with realShowPopup and reports the result to that callback.
 * Logout, account switch and failures all clear the stored popup and action id through
 * cancelDeeplinkPopup, so shouldExecuteDeeplinkFlow returns false until new data arrives.
 */
package com.valtelin.sdk.action3

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.listener4.ActionFinishedListener
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.config3.RoleData
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.popup.TriggerPopupInfo
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.event2.SDKEvent
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.event.EventSubscriber
import com.valtelin.sdk.global.popup.deeplink_popup.GlobalDeeplinkPopupMgr
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.callback.PopupCallback
import org.json.JSONException
import org.json.JSONObject

class DeeplinkPopupAction internal constructor(actionName: String) : PopupActionV2Action(actionName) {

    /**
     * "0" means no action id has been chosen yet; cancelDeeplinkPopup resets it to "0" and
     * activateDeeplinkPopup overwrites it from adList.
     */
    private var actionId: String = "0"
    /**
     * Keeps the last RoleData passed to toBundle or onTriggerData, so later bundles still carry
     * role fields when the caller passes something else.
     */
    private var cachedRole: RoleData? = null
    /**
     * The same fixed event name and empty value are passed when the popup window is requested and
     * when its task is cancelled, so a cancel matches the earlier request.
     */
    private val eventName: String = "finish_add_server"
    private val eventValue: String = ""

    /**
     * The "deepLinkPopup" object from the last accepted onTriggerData; null means no popup is
     * pending.
     */
    private var deeplinkPopupJson: JSONObject? = null
    /**
     * Set by activateDeeplinkPopup and read from popup callbacks; it is cleared after each report,
     * so a later result does not reach an earlier caller.
     */
    @Volatile
    private var callback: FinishCallback? = null

    /**
     * Receives 1 and "success" when the popup finishes, -1 when no activity is available, and
     * otherwise the failure code and message from the popup manager.
     */
    fun interface FinishCallback {
        fun onFinished(code: Int, msg: String)
    }

    /**
     * Each instance registers its own pair of receivers when it is constructed.
     */
    init {
        EventBus.register(CancelReceiver("LOGOUT"))
        EventBus.register(CancelReceiver("SWITCH_ACCOUNT"))
    }

    // Cancels the pending deeplink popup when the account logs out or switches
    inner class CancelReceiver(eventType: Any) : EventSubscriber<SDKEvent>(eventType = eventType) {
        override fun onReceive(event: SDKEvent) {
            cancelDeeplinkPopup()
        }
    }

    /**
     * Only logs when no popup is stored. Otherwise it cancels the manager task keyed by the same
     * event name, value and action id, then drops the popup and action id.
     */
    fun cancelDeeplinkPopup() {
        if (deeplinkPopupJson == null) {
            LogHelper.i(TAG, "cancelDeeplinkPopup: deeplinkPopupJson is null.")
            return
        }
        GlobalDeeplinkPopupMgr.cancelPopupTask(eventName, eventValue, actionId)
        deeplinkPopupJson = null
        actionId = "0"
    }

    fun shouldExecuteDeeplinkFlow(): Boolean {
        // Example: {"adList":[]} gives false, and {"adList":[{}]} gives true.
        val currentDeeplinkPopupJson = deeplinkPopupJson ?: run {
            LogHelper.i(TAG, "shouldExecuteDeeplinkFlow: deeplinkPopupJson is null.")
            return false
        }
        val adList = currentDeeplinkPopupJson.optJSONArray("adList")
        val hasAds = adList != null && adList.length() > 0

        LogHelper.i(TAG, "shouldExecuteDeeplinkFlow: popInfo exists, hasAds: $hasAds")
        return currentDeeplinkPopupJson.length() > 0 && hasAds
    }

    override fun getPriority(): Int = 2

    override fun getActionType(): String = TAG

    override fun getRetryCount(): Int = 3

    override fun isRecordable(): Boolean = false

    override fun isPersistent(): Boolean = true

    override fun init(context: Context) {
        // No specific action needed during init for this deeplink-centric action.
    }

    /**
     * The cached role is replaced only when o is a RoleData. Role fields and deeplink start
     * parameters are added only while a role is cached; without one, the result is just the user
     * bundle.
     */
    override fun toBundle(o: Any?): Bundle {
        if (o is RoleData) {
            this.cachedRole = o
        }
        var tmpBundle = GlobalDeeplinkPopupMgr.buildUserBundle()

        this.cachedRole?.let { role ->
            tmpBundle.putString("roleId", role.roleId)
            tmpBundle.putString("roleLevel", role.roleLevel)
            tmpBundle.putString("serverId", role.serverId)
            tmpBundle.putString("roleName", role.roleName)
            tmpBundle.putString("castleLevel", role.castleLevel)
            tmpBundle.putString("vipLevel", role.vipLevel)
            tmpBundle.putString("diamonds", role.diamonds)

            // putAll runs after the role fields, so a start parameter with the same key, such as
            // "roleId", replaces the role value.
            val extraParams = GlobalDeeplinkPopupMgr.getDeeplinkStartParams()
            if (!extraParams.isEmpty()) {
                tmpBundle.putAll(extraParams)
            }
        }
        return tmpBundle
    }

    override fun onTriggerData(mode: Int, jsonObject: JSONObject?, o: Any?) {
        // Ignoring null data or mode 1 leaves any earlier popup in place.
        if (jsonObject == null || mode == 1) { // Not interested in mode 1
            return
        }

        if (o is RoleData) {
            this.cachedRole = o
        }

        try {
            // If the "deepLinkPopup" key is missing or is not an object, this stores null and
            // clears the pending popup.
            this.deeplinkPopupJson = parseResult("deepLinkPopup", jsonObject)
        } catch (e: JSONException) {
            LogHelper.w(actionType, "parseParams error:" + e.localizedMessage)
        }
        LogHelper.i(actionType, "deeplinkPopupInfo:$deeplinkPopupJson")
    }

    override fun execute(context: Context, trigger: Trigger, callback: ActionFinishedListener?) {
    }

    override fun onTriggerStart(trigger: Trigger) {
    }

    override fun onTriggerError(trigger: Trigger, e: Exception) {
    }

    /**
     * Runs after the popup has been prepared. A null eventValue is passed as "", and the result
     * goes to the callback saved by activateDeeplinkPopup.
     */
    override fun onTrigger(triggerPopupInfo: TriggerPopupInfo) {
        LogHelper.i(TAG, "onPopupPrepareFinish called. Current Action: '${getActionName()}', Received ActionId: ${triggerPopupInfo.tcaActionId}, EventName: ${triggerPopupInfo.eventName}")
        GlobalDeeplinkPopupMgr.realShowPopup(triggerPopupInfo.eventName, triggerPopupInfo.eventValue ?: "", triggerPopupInfo.tcaActionId, object : PopupCallback<TriggerPopupInfo> {
            override fun onFinished(data: TriggerPopupInfo?) {
                LogHelper.i(TAG, "Deeplink realShowPopup finished successfully. Callback: $callback")
                callback?.onFinished(1, "success")
                this@DeeplinkPopupAction.callback = null
            }

            override fun onFailed(data: TriggerPopupInfo?, code: Int, msg: String) {
                LogHelper.e(TAG, "Deeplink realShowPopup failed. Code: $code, Msg: $msg, Callback: $callback")
                cancelDeeplinkPopup() // Clean up on failure as well
                callback?.onFinished(code, msg)
                this@DeeplinkPopupAction.callback = null
            }
        })
    }

    override fun finishWithSuccess(context: Context, trigger: Trigger, callback: ActionFinishedListener?) {
    }

    /**
     * Parses the provided JSONObject based on the given keyName.
     * @param keyName The key to look for in the JSONObject to extract the desired piece of information.
     * @param jsonObject The JSONObject to parse.
     * @return A JSONObject containing the extracted information, or null if parsing fails or the key is not found.
     */
    override fun parseResult(keyName: String, jsonObject: JSONObject?): JSONObject? {
        // A null object or an empty key gives null without a lookup.
        if (jsonObject == null || StringUtils.isEmpty(keyName)) {
            return null
        }
        return try {
            jsonObject.optJSONObject(keyName!!) // Use optJSONObject to avoid exception if key is missing or type mismatch
        } catch (e: Exception) {
            LogHelper.e(actionType, "parseJSON e:${e.message}")
            null
        }
    }

    /**
     * Needs a non-null context and a stored popup json that contains an adList, which is the case
     * shouldExecuteDeeplinkFlow checks for. The callback is stored before anything can fail, so
     * every failure path below can report through it.
     */
    fun activateDeeplinkPopup(context: Context?, finishCallback: FinishCallback?) {
        LogHelper.i(TAG, "parseAndActivateAndExecuteForDeeplink called for action: ${getActionName()}")
        this.callback = finishCallback


        GlobalDeeplinkPopupMgr.init(context!!.applicationContext, deeplinkPopupJson, this)

        LogHelper.i(TAG, "Initiating deeplink popup preparation for action '${getActionName()}'. PseudoActionId: ${this.actionId}, PseudoEventName: ${this.eventName}")
        // A context that is not an Activity falls back to the current activity. With neither, the
        // caller gets -1 and the popup state is kept.
        val cxt = context as? Activity ?: LAASGlobalApplicationProxy.getCurrentActivity()
        if (cxt == null) {
            LogHelper.e(TAG, "activateDeeplinkPopup: no activity available. Callback: $callback")
            callback?.onFinished(-1, "no activity available")
            callback = null
            return
        }

        val adList = deeplinkPopupJson!!.optJSONArray("adList")

        // The last non-empty tcaActionId in adList is used as the action id
        val size = adList.length()
        // Example: for [{"tcaActionId":"7"}, "x", {"tcaActionId":""}] the id becomes "7", because
        // the string entry and the empty id are skipped. If no entry has an id, the previous
        // value, "0" after a cancel, is used.
        var i = 0
        while (i < size) {
            val o = adList.get(i)
            val item = if (o is JSONObject) o else null
            val itemActionId = item?.optString("tcaActionId") ?: ""
            if (itemActionId.isNotEmpty()) {
                actionId = itemActionId;
            }
            i++
        }

        // Only the failure path acts here; success is reported later through onTrigger.
        GlobalDeeplinkPopupMgr.tcaPopupWindow(cxt, actionId, this.eventName,
            this.eventValue,
            null,
            object : PopupCallback<TriggerPopupInfo> {
                override fun onFinished(data: TriggerPopupInfo?) {
                    // Only logs, so the callback is kept for onTrigger to report.
                    LogHelper.i(TAG, "Deeplink tcaPopupWindowByActionId onFinished (unexpected for success path). Callback: $callback")
                }

                override fun onFailed(data: TriggerPopupInfo?, code: Int, msg: String) {
                    LogHelper.e(TAG, "Deeplink tcaPopupWindowByActionId (initial setup) failed. Code: $code, Msg: $msg, Callback: $callback")
                    cancelDeeplinkPopup()
                    callback?.onFinished(code, msg)
                    callback = null
                }
            })
    }

    companion object {
        const val TAG = "DeeplinkPopupAction"
    }
}

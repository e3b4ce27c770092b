/*
 * Holds deeplink popup data taken from a config JSON and shows it in two stages through
 * GlobalDeeplinkPopupMgr. handlePopupData stores the "deepLinkPopup" sub-object and any role info,
 * and shouldExecuteDeeplinkFlow checks that it has a non-empty adList. parseAndExecute initializes
 * the manager with that JSON and this action, picks an action id from the ad list and asks the
 * manager to prepare a popup window. completePopup then shows the prepared popup and reports the
 * outcome once through the stored DeeplinkCallback. On failure, or on a logout or account-switch
 * event registered at construction, cancelDeeplinkPopup cancels the manager task and clears the
 * stored JSON and action id.
 */
package com.valtelin.sdk.action2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.callback.PopupCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.popup.TriggerPopupInfo
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.global.popup.deeplink_popup.GlobalDeeplinkPopupMgr
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.prefs.RoleInfo
import com.valtelin.sdk.listener4.ActionFinishedListener as TriggerCallback
import org.json.JSONException
import org.json.JSONObject

class DeeplinkPopupAction : PopupActionV2 {

    /**
     * Fixed event name and value used for preparing and for cancelling, so both calls address the
     * same manager task.
     */
    private val pseudoEventName: String = "finish_add_server"
    private val pseudoEventValue: String = ""
    /**
     * Starts as "0", is replaced in parseAndExecute by an ad's tcaActionId, and goes back to "0"
     * in cancelDeeplinkPopup.
     */
    private var pseudoActionId: String = "0"

    /**
     * Null means no deeplink popup is pending; set by handlePopupData, cleared by
     * cancelDeeplinkPopup. parseAndExecute dereferences it with !!, so it must be non-null when
     * that runs.
     */
    private var deeplinkPopupJson: JSONObject? = null
    /**
     * Last RoleInfo passed to buildRoleBundle or handlePopupData; a non-RoleInfo argument leaves
     * it unchanged, so later bundles reuse it.
     */
    private var roleInfo2: RoleInfo? = null
    @Volatile
    private var callback: DeeplinkCallback?= null

    constructor(actionName: String) : super(actionName)

    companion object {
        const val ACTION_NAME = "DeeplinkPopupAction"
    }

    override fun init(context: Context) {
        // No specific initialization needed for this action itself at this time.
    }

    override fun isEnabled(): Boolean {
        // This action is always enabled.
        return true
    }

    override fun getOrder(): Int {
        return 3
    }

    override fun requestPopup(context: Context, trigger: Trigger, callback: TriggerCallback) {
        // For this type of DeeplinkAction, popups are driven by the deeplink flow
        // (parseAndExecute), not by generic event triggers in this manner.
        // Therefore, this method does nothing.
    }

    override fun removeTrigger(trigger: Trigger) {
        // No special trigger removal logic for this action.
    }

    override fun runTrigger(context: Context, trigger: Trigger, callback: TriggerCallback) {
        // This action's popups are driven by the deeplink flow,
        // not by generic event triggers in this manner. Therefore, this method does nothing.
    }

    /**
     * Returns false regardless of deeplinkPopupJson; readiness of the deeplink flow is checked
     * with shouldExecuteDeeplinkFlow instead.
     */
    override fun hasPopupData(): Boolean {
        return false
    }

    override fun onTriggerRejected(trigger: Trigger, e: Exception) {

    }

    override fun getActionType(): Int {
        return 2
    }

    /**
     * Starts from the manager's base bundle; only when a RoleInfo is known (passed now or
     * remembered) does it add the seven role strings and the manager's custom info, otherwise the
     * base bundle is returned as is.
     */
    override fun buildRoleBundle(o: Any?): Bundle {
        if (o is RoleInfo) {
            this.roleInfo2 = o
        }
        val deeplinkManager = GlobalDeeplinkPopupMgr
        val bundle = deeplinkManager.createBaseBundle()

        this.roleInfo2?.let {
            val serverId = it.getServerId()
            val roleLevel = it.getRoleLevel()
            val castleLevel = it.getCastleLevel()
            val roleId = it.getRoleId()
            val roleName = it.getRoleName()
            val vipLevel = it.getVipLevel()
            val diamonds = it.getDiamonds()

            bundle.putString("roleId", roleId)
            bundle.putString("roleLevel", roleLevel)
            bundle.putString("serverId", serverId)
            bundle.putString("roleName", roleName)
            bundle.putString("castleLevel", castleLevel)
            bundle.putString("vipLevel", vipLevel)
            bundle.putString("diamonds", diamonds)

            // Add custom info from deeplinkManager
            val customInfoFromManager = deeplinkManager.getCustomInfoBundle()
            // Custom info is added after the role fields, so a custom key with the same name, such
            // as "serverId", overwrites the role value.
            if (!customInfoFromManager.isEmpty()) {
                bundle.putAll(customInfoFromManager)
            }
        }
        return bundle
    }


    /**
     * True only when JSON is stored and its adList array has at least one element; {"adList":[]}
     * or JSON without adList gives false because the length falls back to 0.
     */
    fun shouldExecuteDeeplinkFlow(): Boolean {
        val jsonForCheck = deeplinkPopupJson
        if (jsonForCheck == null) {
            LogHelper.i(ACTION_NAME, "shouldExecuteDeeplinkFlow: deeplinkPopupJson is null.")
            return false
        }

        val adListForCheck = jsonForCheck.optJSONArray("adList")
        val hasAds = (adListForCheck?.length() ?: 0) > 0
        LogHelper.i(ACTION_NAME, "shouldExecuteDeeplinkFlow: popInfo exists, hasAds: $hasAds")
        return jsonForCheck.length() > 0 && hasAds
    }

    /**
     * 取消弹框
     */
    fun cancelDeeplinkPopup() {
        // Nothing was prepared, so there is no manager task to cancel.
        if (deeplinkPopupJson == null) {
            LogHelper.i(ACTION_NAME, "cancelDeeplinkPopup: deeplinkPopupJson is null.")
            return
        }
        // Cancels with the current pseudoActionId, so this must run before the id is reset below.
        GlobalDeeplinkPopupMgr.cancelPopupTask(
            pseudoEventName,
            pseudoEventValue,
            pseudoActionId,
        )
        deeplinkPopupJson = null
        pseudoActionId = "0" // Reset to default
    }

    /**
     * Activates the stored deeplink popup data and starts the deeplink popup flow.
     *
     * @param context The current context, preferably the foreground activity.
     * @param callback A callback to be notified of the completion of the deeplink flow.
     */
    fun parseAndExecute(context: Context?, callback: DeeplinkCallback?) {
        // The callback is stored first so the failure handlers below, and completePopup later, can
        // report to it.
        LogHelper.i(ACTION_NAME, "parseAndActivateAndExecuteForDeeplink called for action: ${getActionName()}")
        this.callback = callback
        // The manager gets the application context (null when context is null) and this action as
        // its popup target.
        GlobalDeeplinkPopupMgr.init(
            context?.applicationContext,
            deeplinkPopupJson,
            this
        )
        LogHelper.i(ACTION_NAME, "Initiating deeplink popup preparation for action '${getActionName()}'. PseudoActionId: $pseudoActionId, PseudoEventName: $pseudoEventName")

        // Uses the given context when it is an Activity, otherwise the proxy's current activity;
        // the result may still be null.
        val activity: Activity? = context as? Activity ?: LAASGlobalApplicationProxy.getCurrentActivity()

        // The last ad with a non-empty tcaActionId wins: ids "", "12", "30" give "30". Entries
        // that are not JSON objects are skipped, and with no usable id the previous value (by
        // default "0") is kept.
        val deepLinkAdList = deeplinkPopupJson!!.optJSONArray("adList")
        for (i in 0 until deepLinkAdList.length()) {
            val adItem = deepLinkAdList.get(i) as? JSONObject
            val anId = adItem?.optString("tcaActionId") ?: ""
            if (anId.isNotEmpty()) {
                pseudoActionId = anId
            }
        }

        // Only failure is acted on here: it cancels, reports the manager's code and message, and
        // clears the callback so it fires once. onFinished only logs, since the final result comes
        // from completePopup.
        GlobalDeeplinkPopupMgr.tcaPopupWindow(
            activity,
            pseudoActionId,
            pseudoEventName,
            pseudoEventValue,
            null,
            object : PopupCallback<TriggerPopupInfo> {
                override fun onFailed(t: TriggerPopupInfo, code: Int, msg: String) {
                    LogHelper.e(
                        ACTION_NAME,
                        "Deeplink tcaPopupWindowByActionId (initial setup) failed. Code: $code, Msg: $msg, Callback: ${this@DeeplinkPopupAction.callback}"
                    )
                    cancelDeeplinkPopup()
                    this@DeeplinkPopupAction.callback?.onFinished(code, msg)
                    this@DeeplinkPopupAction.callback = null
                }

                override fun onFinished(t: TriggerPopupInfo) {
                    LogHelper.i(
                        ACTION_NAME,
                        "Deeplink tcaPopupWindowByActionId onFinished (unexpected for success path). Callback: ${this@DeeplinkPopupAction.callback}"
                    )
                }
            }
        )
    }

    /**
     * Called when the popup preparation (initiated in parseAndExecute) is finished.
     * This method executes the actual showing of the popup.
     *
     * @param triggerPopupInfo Information about the triggered popup.
     */
    override fun completePopup(triggerPopupInfo: TriggerPopupInfo) {
        // Shows using the event name, value and action id carried by triggerPopupInfo rather than
        // this action's fields. Success reports code 1 with "success"; failure cancels and reports
        // the manager's code. The callback is cleared after either, and success leaves
        // deeplinkPopupJson in place.
        LogHelper.i(ACTION_NAME, "onPopupPrepareFinish called. Current Action: '${getActionName()}', Received ActionId: ${triggerPopupInfo.tcaActionId}, EventName: ${triggerPopupInfo.eventName}")
        GlobalDeeplinkPopupMgr.realShowPopup(
            triggerPopupInfo.eventName,
            triggerPopupInfo.eventValue,
            triggerPopupInfo.tcaActionId,
            object : PopupCallback<TriggerPopupInfo> {
                override fun onFailed(t: TriggerPopupInfo?, code: Int, msg: String) {
                    LogHelper.e(ACTION_NAME, "Deeplink realShowPopup failed. Code: $code, Msg: $msg, Callback: ${callback}")
                    cancelDeeplinkPopup()
                    callback?.onFinished(code, msg)
                    callback = null
                }

                override fun onFinished(t: TriggerPopupInfo?) {
                    LogHelper.i(ACTION_NAME, "Deeplink realShowPopup finished successfully. Callback: ${callback}")
                    callback?.onFinished(1, "success")
                    callback = null
                }
            }
        )
    }

    /**
     * 解析广告弹框数据
     * @param data Json
     */
    override fun handlePopupData(mode: Int, data: JSONObject?, o: Any?) {
        // Null data or mode 1 leave the previously stored JSON untouched.
        if (data == null) {
            return
        }
        if (mode == 1) {
            return
        }
        if (o is RoleInfo) {
            roleInfo2 = o
        }
        // Any other mode overwrites the stored JSON; if "deepLinkPopup" is absent or not an
        // object, optJSONObject yields null and pending data is dropped.
        try {
            deeplinkPopupJson = parseSubObject("deepLinkPopup", data)
        } catch (e: JSONException) {
            LogHelper.w(getLogTag(), "parseParams error:" + e.localizedMessage)
        }
        LogHelper.i(getLogTag(), "deeplinkPopupInfo:$deeplinkPopupJson")
    }

    override fun getLogTag(): String {
        return ACTION_NAME
    }

    /**
     * Returns null for null data, an empty key, or a value under the key that is missing or not a
     * JSON object.
     */
    override fun parseSubObject(key: String, data: JSONObject?): JSONObject? {
        if (data == null || StringUtils.isEmpty(key)) {
            return null
        }
        try {
            return data.optJSONObject(key)
        } catch (e: Exception) {
            LogHelper.e(getLogTag(), "parseJSON e:" + e.message)
        }
        return null
    }

    /**
     * Receives code 1 with "success" after the popup is shown, otherwise the manager's failure
     * code and message.
     */
    interface DeeplinkCallback {
        fun onFinished(code: Int, msg: String)
    }

    /**
     * Each instance registers its own pair of subscribers, so a LOGOUT or SWITCH_ACCOUNT event
     * cancels this instance's pending popup.
     */
    init {
        EventBus.register(
            AccountEventSubscriber(
                this,
                "LOGOUT"
            )
        )
        EventBus.register(
            AccountEventSubscriber(
                this,
                "SWITCH_ACCOUNT"
            )
        )
    }
}

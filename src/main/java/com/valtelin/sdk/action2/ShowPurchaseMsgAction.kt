/*
 * A singleton trigger action that asks the default purchase business to show in-app messages when
 * a configured event fires. Supported event names come from the "SHOW_IN_APP_OFFER_EVENTS" string
 * resource in init and, when remote config sets code 1, from its "events" field; both sources
 * append to one shared list. Recording is allowed only for Google Play builds whose remote code is
 * 1. showIfMatch checks, in order, environment readiness, a non-empty event list, recordability,
 * event-name membership and a usable event type.
 */
package com.valtelin.sdk.action2

import android.app.Activity
import android.content.Context
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.listener4.ActionFinishedListener
import com.valtelin.sdk.purchase2.PurchaseBusinessFactory
import com.valtelin.sdk.tca.AbstractTcaAction
import com.valtelin.sdk.util.StringUtils
import org.json.JSONObject

object ShowPurchaseMsgAction : AbstractTcaAction("showPurchaseMsg") {
    
    /**
     * Reported as the action type and used as the log tag; it is separate from the
     * "showPurchaseMsg" name passed to the base class.
     */
    private val actionName2 = "ShowPurchaseMsgsAction"
    
    /**
     * loadEvents only appends and nothing clears this list, so loading from both the resource and
     * remote config can leave duplicate names.
     */
    private val supportedEvents = ArrayList<String>()
    
    /**
     * Stays 0 until remote config parses; only the value 1 enables recording and remote event
     * loading.
     */
    private var remoteCode = 0
    
    private const val remoteConfigKey = "showInAppMessages"
    
    override fun isRecordable(): Boolean {
        return SDKInformation.getInstance().publishStore == PlatformInfo.Platform.GOOGLEPLAY && remoteCode == 1
    }
    
    override fun getActionType(): String {
        return actionName2
    }
    
    override fun getPriority(): Int {
        return 2
    }
    
    override fun init(context: Context) {
        val events = ResourceUtils.getString(context, "SHOW_IN_APP_OFFER_EVENTS")
        loadEvents(events)
    }
    
    private fun loadEvents(events: String?) {
        if (StringUtils.isNotEmpty(events)) {
            // Splits on bare commas without trimming, so "a, b" stores "a" and " b", and the
            // second name matches only an event name with that leading space.
            val split = events!!.split(",")
            if (split.isNotEmpty()) {
                supportedEvents.addAll(split)
            }
            LogHelper.i(actionName2, "SUPPORT_SHOW_PURCHASE_MSGS_EVENTS size:${supportedEvents.size} events:${supportedEvents.joinToString()}")
        }
    }
    
    fun initFromRemoteConfig(remoteConfig: FirebaseRemoteConfig?) {
        val remoteValue = remoteConfig?.getString(remoteConfigKey) ?: ""
        LogHelper.i(actionName2, "initFromRemoteConfig value:$remoteValue")
        if (!StringUtils.isEmpty(remoteValue)) {
            try {
                val currConf = JSONObject(remoteValue)
                // With {"code":"1","events":"x,y"}, code is 1; a missing or empty "code" gives
                // null and so 0; a non-numeric value throws, and the catch leaves remoteCode
                // unchanged.
                val code = currConf.optString("code")?.takeIf { it.isNotEmpty() }?.toInt()
                val events = currConf.optString("events")
                val codeInt = code ?: 0
                // Assigned before any events load, so a remote code of 0 turns recording off even
                // when resource events were already loaded.
                remoteCode = codeInt
                if (codeInt == 1) {
                    loadEvents(events)
                }
            } catch (_: Exception) {
            }
        }
    }
    
    override fun execute(context: Context, trigger: Trigger, callback: ActionFinishedListener?) {
        // Reports success whenever the environment is ready and events exist, whether or not
        // showIfMatch actually showed anything.
        if (isEnvironmentReady(context) && supportedEvents.isNotEmpty()) {
            showIfMatch(context, trigger.eventType, trigger.eventName)
            callback?.onFinished(1, "success", this, trigger)
        } else {
            callback?.onFinished(0, "invalid activity", this, trigger)
        }
    }
    
    fun showIfMatch(context: Context?, eventType: String?, eventName: String?) {
        if (!isEnvironmentReady(context) || supportedEvents.isEmpty()) {
            return
        }
        if (!isRecordable()) {
            return
        }
        if (StringUtils.isNotEmpty(eventName) && supportedEvents.contains(eventName)) {
            // A matching name is still skipped when the event type is null or "custom_sdk_failed".
            if (eventType == null || eventType == "custom_sdk_failed") {
                return
            }
            LogHelper.i(actionName2, "match event eventName:$eventName eventType:$eventType")
            PurchaseBusinessFactory.getDefaultBusiness().showInAppMessages(context as Activity)
        }
    }
    
    override fun onTriggerData(mode: Int, data: JSONObject?, payload: Any?) {
    }
}

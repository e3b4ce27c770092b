/*
 * Asks a server, at the URL given to the constructor, which of an event's triggers fired, and
 * reports the outcome through a TriggerInterruptListener. report rejects an empty trigger list.
 * requestServerCheck builds a signed Bundle from user, config, event, role and extValues data and
 * posts it. The callback then either interrupts all triggers or passes the per-action data to
 * handleInterruptResult. Outcomes reach the caller only through onInterrupt: (null, null, text)
 * for no triggers, (all triggers, null, message) for a failed or rejected check, and (unfired
 * list, fired map, message) for an accepted one.
 */
package com.valtelin.sdk.interceptor2

import android.content.Context
import android.os.Bundle

import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.callback.SimpleCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.config3.RoleData
import com.valtelin.sdk.http2.DoRequestUtil
import com.valtelin.sdk.listener4.TriggerInterruptListener

import org.json.JSONObject

class TcaActionInterceptor(private val interceptedUrl: String) : EventReporter {

    private val TAG = "ActionInterceptorV2"

    /** Extra request params (e.g. isUserEvoke, popupSource) added to the trigger request. */
    var extValues: Bundle? = null

    override fun report(
        context: Context,
        eventName: String,
        eventValue: String,
        triggers: List<Trigger>?,
        dataObject: Any?,
        triggerInterruptListener: TriggerInterruptListener?
    ) {
        // A null or empty list sends no request, and the listener gets null for both trigger
        // arguments.
        if (triggers.isNullOrEmpty()) {
            triggerInterruptListener?.onInterrupt(
                null,
                null,
                "triggers is null!!"
            )
            return
        }
        requestServerCheck(
            context,
            eventName,
            eventValue,
            triggers,
            dataObject,
            triggerInterruptListener
        )
    }

    /**
     * Asks the server which of the given triggers fire for this event.
     */
    private fun requestServerCheck(
        context: Context,
        eventName: String,
        eventValue: String,
        triggers: List<Trigger>,
        dataObject: Any?,
        triggerInterruptListener: TriggerInterruptListener?
    ) {
        val loginAccount = UserInformation.getInstance().loginAccount
        val uid = UserInformation.getInstance().userId
        val timeStamp = CommonUtils.currentTimestamp()

        val gameCode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val gameId =
            SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        // secretKey is never put into the Bundle; it only enters the sign input below.
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val bundle = Bundle()
        bundle.putString("gameId", gameId)
        // The "gameId" key carries PRODUCTID and "gameCode" carries GAMECODE.
        bundle.putString("gameCode", gameCode)
        bundle.putString("timeStamp", timeStamp)
        bundle.putString("loginAccount", loginAccount)
        bundle.putString("uid", uid)
        bundle.putString("eventName", eventName)
        bundle.putString("eventValue", eventValue)
        // Ids are joined in list order with commas, so triggers with ids 12 and 34 give "12,34".
        // The sign input rebuilds the same string, so both places must keep the same order.
        bundle.putString("tcaActionIdList", triggers.joinToString(
            separator = ","){ it.getTcaActionId().toString() })
        // role details are only sent when role data is available
        if (dataObject is RoleData) {
            // Any other dataObject type, including null, leaves all seven role keys out of the
            // request.
            val roleId = dataObject.roleId
            val serverId = dataObject.serverId
            val roleLevel = dataObject.roleLevel
            val roleName = dataObject.roleName
            val roleTownLevel = dataObject.castleLevel
            val vipLevel = dataObject.vipLevel
            val currentDiamonds = dataObject.diamonds
            bundle.putString("roleId", roleId)
            bundle.putString("roleLevel", roleLevel)
            bundle.putString("serverId", serverId)
            bundle.putString("roleName", roleName)
            bundle.putString("castleLevel", roleTownLevel)
            bundle.putString("vipLevel", vipLevel)
            bundle.putString("diamonds", currentDiamonds)
        }

        // putAll runs after the fixed keys, so an extValues entry with the same key, such as
        // "uid", replaces the value set above. "sign" is added afterwards and cannot be replaced
        // this way.
        extValues?.let { bundle.putAll(it) }

        // The pieces are joined without separators: eventName "login", eventValue "1", ids "12,34"
        // and timeStamp "1700" give "login112,341700", followed by secretKey. Role data and
        // extValues are not signed.
        val sign = SignUtil.sign(
            eventName + eventValue + triggers.joinToString(
                separator = ","){ it.getTcaActionId().toString() } + timeStamp + secretKey)
        bundle.putString("sign", sign)
        val request = RequestEntity.obtain(bundle)
        val simpleCallback = object : SimpleCallback<JSONObject> {
            override fun callbackSuccess(result: JSONObject?) {
                LogHelper.w(
                    TAG,
                    "requestServerCheckTcaV2 callbackSuccess result:" + StringUtils.toLogString(
                        result
                    )
                )
                if (result != null) {
                    // optInt yields 0 when "result" is missing or not numeric, so such a reply
                    // takes the interrupt branch like any code other than 1.
                    val resultCode: Int = result.optInt("result")
                    val msg: String = result.optString("msg")
                    if (resultCode == 1) {
                        LogHelper.i(TAG, "requestServerCheckTcaV2 onContinue!")
                        val contentResult = result.optJSONObject("data")
                        handleInterruptResult(contentResult, triggers, triggerInterruptListener, msg)
                    } else {
                        LogHelper.i(TAG, "requestServerCheckTcaV2 onInterrupt msg = $msg")
                        // A rejected check reports every trigger in the first argument with a null
                        // map, the same shape as a transport error.
                        triggerInterruptListener?.onInterrupt(triggers, null, msg)
                    }
                }
            }

            override fun callbackError(error: String?) {
                LogHelper.e(TAG, "requestServerCheckTcaV2 error :$error")
                triggerInterruptListener?.onInterrupt(triggers, null, error)
            }
        }
        DoRequestUtil.getInstance().postRequest(context, interceptedUrl, request, simpleCallback)
    }

    /**
     * Splits the triggers by the server's per-action result: triggers that did not fire
     * go to the list, fired ones are mapped to their "isContinue" value.
     */
    private fun handleInterruptResult(
        contentResult: JSONObject?,
        triggers: List<Trigger>,
        triggerInterruptListener: TriggerInterruptListener?,
        msg: String?
    ) {
        // A successful reply with no "data" object is reported like a rejection: all triggers and
        // a null map.
        if (contentResult == null) {
            LogHelper.e(TAG, "handleInterruptResult data is null!")
            triggerInterruptListener?.onInterrupt(triggers, null, msg)
            return
        }

        val continueTriggers: MutableList<Trigger> = mutableListOf()

        val notContinueTriggers: MutableMap<Trigger, String> = mutableMapOf()


        triggers.forEach { trigger ->
            val analysisResult = contentResult.optJSONObject(trigger.getTcaActionId().toString())
            if (analysisResult == null) {
                continueTriggers.add(trigger)
            } else {
                val isTrigger = analysisResult.optString("isTrigger", "false")
                // Only the exact string "true" counts. optString turns a JSON boolean true into
                // "true", while any other value or a missing key counts as not fired. For example,
                // data {"12":{"isTrigger":"true","isContinue":"false"},"34":{"isTrigger":"false"}}
                // with triggers 12, 34 and 56 gives the list [34, 56] and the map {12: "false"}.
                if (isTrigger == "true") {
                    val isContinue: String =
                        analysisResult.optString("isContinue", "false")
                    notContinueTriggers[trigger] = isContinue
                } else {
                    continueTriggers.add(trigger)
                }
            }
        }
        triggerInterruptListener?.onInterrupt(continueTriggers, notContinueTriggers, msg)
    }
}

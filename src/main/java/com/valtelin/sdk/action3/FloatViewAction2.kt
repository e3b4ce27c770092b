/*
 * Caches a "floatLayer" configuration and role data from trigger data and uses them to set up the
 * float view. onTriggerData stores both, and init copies the isShow and isShowRedDot flags into
 * FloatViewManager before attaching it and showing it on a valid activity. toBundle builds the
 * request parameters from the role. execute always reports success at once.
 */
package com.valtelin.sdk.action3

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.listener4.ActionFinishedListener
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.config3.RoleData
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.floatview.FloatViewManager
import com.valtelin.sdk.floatview.prefs.FloatViewRequests
import com.valtelin.sdk.tca.AbstractTcaAction
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.StringUtils
import org.json.JSONObject

/**
 * 浮层消息
 */
class FloatViewAction2(actionName: String) : AbstractTcaAction(actionName) {
    private var roleInfo: RoleData? = null
    private var floatLayerJson: JSONObject? = null


    /**
     * Becomes true once any onTriggerData call has delivered a "floatLayer" object, and stays true
     * afterwards.
     */
    override fun isRecordable(): Boolean = floatLayerJson != null

    override fun getPriority(): Int = 2

    companion object {
        private const val TAG = "FloatViewActionV2"
    }


    override fun init(context: Context) {
        // A context that is not an Activity falls back to the current activity. If that is not
        // valid, nothing is set up.
        val activity = if (context is Activity) context else LAASGlobalApplicationProxy.getCurrentActivity()
        if (!CommonUtils.isValidActivity(activity)) {
            return
        }

        // Both flags default to false when no floatLayer has arrived or a key is missing.
        val isShow = floatLayerJson?.optBoolean("isShow") ?: false
        val isShowRedDot = floatLayerJson?.optBoolean("isShowRedDot") ?: false
        FloatViewManager.setFloatViewState(isShow, isShowRedDot)

        FloatViewManager.attach(activity.applicationContext)
        FloatViewManager.saveInfoAndShow(activity)
    }

    override fun toBundle(t: Any?): Bundle {
        // Unlike onTriggerData, this replaces the role on every call, so a non-RoleData argument
        // clears it and leaves only the function-list parameters.
        roleInfo = t as? RoleData
        return FloatViewRequests.getFunctionListParams(roleInfo).apply {
            roleInfo?.let {
                putString("roleId", it.roleId)
                putString("roleLevel", it.roleLevel)
                putString("serverId", it.serverId)
                putString("roleName", it.roleName)
                putString("castleLevel", it.castleLevel)
                putString("vipLevel", it.vipLevel)
                putString("diamonds", it.diamonds)
            }
        }
    }


    override fun onTriggerData(mode: Int, data: JSONObject?, t: Any?) {
        data?.let {
            if (t is RoleData) {
                roleInfo = t
            }

            // When the data has no floatLayer object, the previous one is kept.
            it.optJSONObject("floatLayer")?.let { jo-> floatLayerJson = jo }
            LogHelper.i(actionType,"functionInfo :" + StringUtils.toJsonString(floatLayerJson))
        }
    }

    override fun execute(context: Context, trigger: Trigger, callback: ActionFinishedListener?) {
        callback?.onFinished(1, "success", this, trigger)
    }

    override fun getActionType(): String = TAG

}

/*
 * Turns a floatLayer JSON block from trigger data into float view state and shows the float view
 * on an activity. parseParams stores the block, and a stored block is what makes the action
 * activated. init later reads the block's flags and drives FloatViewManager. buildRoleParams puts
 * role fields into a Bundle, and process does no work of its own and reports success for any
 * trigger.
 */
package com.valtelin.sdk.action2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.floatview.FloatViewManager
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.action.BaseAction
import com.valtelin.sdk.listener4.ActionFinishedListener as TriggerCallback
import com.valtelin.sdk.functionlist.FunctionListBuilder
import com.valtelin.sdk.prefs.RoleInfo
import org.json.JSONObject

class FloatViewAction(actionName: String) : BaseAction(actionName) {

    private var roleInfo: RoleInfo? = null
    private var floatLayerInfo: JSONObject? = null

    override val actionType: Int
        get() = 2

    override val actionName: String
        get() = TAG

    override val isActivated: Boolean
        get() = floatLayerInfo != null

    override fun init(context: Context) {
        // If the given context is not an Activity, the proxy's current activity is used instead;
        // an invalid result ends init and leaves the manager unchanged.
        val activity = if (context is Activity) context else LAASGlobalApplicationProxy.getCurrentActivity()
        if (!ActivityUtils.isActivityValid(activity)) return

        // Each flag defaults to false when the block is missing or lacks the key, so an empty
        // block hides both the view and the red dot. The flags are set before init and show run.
        val isShow = floatLayerInfo?.optBoolean("isShow", false) ?: false
        val isShowRedDot = floatLayerInfo?.optBoolean("isShowRedDot", false) ?: false
        FloatViewManager.INSTANCE.setFloatViewState(isShow, isShowRedDot)
        FloatViewManager.INSTANCE.init(activity.applicationContext)
        FloatViewManager.INSTANCE.show(activity)
    }

    override fun buildRoleParams(ud: Any?): Bundle? {
        // Unlike parseParams, a non-RoleInfo argument here resets roleInfo to null, and the
        // function list builder then receives null.
        roleInfo = ud as? RoleInfo
        val params = FunctionListBuilder.getFunctionListParams(roleInfo)
        roleInfo?.let {
            params.putString("roleId", it.roleId)
            params.putString("roleLevel", it.roleLevel)
            params.putString("serverId", it.serverId)
            params.putString("roleName", it.roleName)
            params.putString("castleLevel", it.castleLevel)
            params.putString("vipLevel", it.vipLevel)
            params.putString("diamonds", it.diamonds)
        }
        return params
    }

    override fun parseParams(mode: Int, allTrigger: JSONObject?, ud: Any?) {
        // A null payload keeps the earlier floatLayer config, and so does a payload without
        // floatLayer. Once configured, the action stays activated.
        if (allTrigger == null) return


        if (ud is RoleInfo) {
            roleInfo = ud
        }

        allTrigger.optJSONObject("floatLayer")?.let { floatLayerInfo = it }

        LogHelper.i(actionName, "functionInfo :${StringUtils.toJsonString(floatLayerInfo)}")
    }

    override fun process(context: Context?, trigger: Trigger, callback: TriggerCallback?) {
        callback?.onFinished(1, "success", this, trigger)
    }

    companion object {
        private const val TAG = "FloatViewActionV2"
    }
}

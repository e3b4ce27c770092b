/*
 * Holds a popupScore JSON array from trigger data, hands it to PopupScoreManager in init, and
 * shows a score popup on an activity when a trigger fires. parseParams fills popupScores, and a
 * non-empty array is what makes the action activated. buildRoleParams merges role fields into the
 * review config Bundle. process checks the context, sets AppScoreAwardManager as the web manager,
 * shows the popup and then reports success.
 */
package com.valtelin.sdk.action2

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.appscore.AppScoreAwardManager
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.review.GameReviewManager
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.action.BaseAction
import com.valtelin.sdk.listener4.ActionFinishedListener as TriggerCallback
import com.valtelin.sdk.popup3.PopupScoreManager
import com.valtelin.sdk.prefs.RoleInfo
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PopupScoreAction(actionName: String) : BaseAction(actionName) {

    private var roleInfo: RoleInfo? = null


    private var popupScores: JSONArray?=null


    override fun init(context: Context) {
        // Copying the field into a local lets the null check smart-cast. With no parsed array,
        // init does nothing.
        val scores = popupScores
        if (scores != null) {
            PopupScoreManager.setPopupScoreConfig(context, scores)
        }
    }



    override fun parseParams(mode: Int, data: JSONObject?, ud: Any?) {
        if (data == null) {
            return
        }
        if (ud is RoleInfo) {
            roleInfo = ud
        }
        try {

            // Only a present popupScore array replaces the stored one. A null payload or a missing
            // key keeps the earlier config.
            val popupScoresJson = data.optJSONArray("popupScore")
            if (popupScoresJson != null) {
                popupScores = popupScoresJson
            }
        } catch (e: JSONException) {
            LogHelper.w(actionName, "parseJSON error:" + e.localizedMessage)
        }
        LogHelper.i(actionName, "mode = $mode scoreInfo:" + StringUtils.toJsonString(popupScores))
    }
    override fun buildRoleParams(ud: Any?): Bundle {
        if (ud is RoleInfo) {
            roleInfo = ud
        }
        // Starts from the review config Bundle when there is one, otherwise from an empty Bundle.
        // The role keys are written into whichever Bundle is used.
        var params: Bundle? = GameReviewManager.getInstance().sdkReviewConfigParams
        if (params == null) {
            params = Bundle()
        }
        if (roleInfo != null) {
            val roleId = roleInfo!!.roleId
            val serverId = roleInfo!!.serverId
            val roleLevel = roleInfo!!.roleLevel
            val roleName = roleInfo!!.roleName
            val castleLevel = roleInfo!!.castleLevel
            val vipLevel = roleInfo!!.vipLevel
            val diamonds = roleInfo!!.diamonds
            params.putString("roleId", roleId)
            params.putString("roleLevel", roleLevel)
            params.putString("serverId", serverId)
            params.putString("roleName", roleName)
            params.putString("castleLevel", castleLevel)
            params.putString("vipLevel", vipLevel)
            params.putString("diamonds", diamonds)
        }
        return params
    }

    override fun process(
        context: Context?,
        trigger: Trigger,
        callback: TriggerCallback?
    ) {
        // On an invalid context the callback gets code 0 and the popup is not shown. The Activity
        // cast below relies on this check having passed.
        if (!isContextValid(context)) {
            if (callback != null) {
                callback.onFinished(0, "invalid activity", this, trigger)
            }
            return
        }
        // The web manager is assigned on every run, before showTcaPopup. A null event name or
        // event value is passed as an empty string.
        PopupScoreManager.webManager = AppScoreAwardManager.INSTANCE
        PopupScoreManager.showTcaPopup(
            context as Activity,
            trigger.eventName ?: "",
            trigger.eventValue ?: "",
            trigger.tcaActionId
        )
        if (callback != null) {
            callback.onFinished(1, "success", this, trigger)
        }
    }

    override val actionType: Int
        get() = 2
    override val actionName: String
        get() = "PopupScoreAction"
    override val priority: Int
        get() = 5
    override val isActivated: Boolean
        get() = popupScores != null && popupScores!!.length() > 0
    override val isAsync: Boolean
        get() = false

    companion object {
        const val TAG = "PopupScoreAction"
    }
}

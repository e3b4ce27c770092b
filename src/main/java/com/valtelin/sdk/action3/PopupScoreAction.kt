/*
 * Drives an app-rating dialog from server-sent task data. onTriggerData caches the "popupScore"
 * array and the latest role. init passes that array to PopupScoreManager. execute shows the dialog
 * on the calling Activity. toBundle adds the cached role fields to the review configuration
 * parameters, so onTriggerData has to run before init for the dialog to have a configuration.
 */
package com.valtelin.sdk.action3

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.config3.RoleData
import com.valtelin.sdk.core.review.GameReviewManager
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.listener4.ActionFinishedListener
import com.valtelin.sdk.popup2.PopupScoreManager
import com.valtelin.sdk.tca.AbstractTcaAction
import com.valtelin.sdk.util.StringUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class PopupScoreAction(actionName: String) : AbstractTcaAction(actionName) {

    private var scoreArray: JSONArray? = null
    private var roleInfo: RoleData? = null

    override fun getActionType(): String = ACTION_NAME

    /**
     * Recording is allowed only when a non-empty score array has been cached.
     */
    override fun isRecordable(): Boolean = scoreArray != null && scoreArray!!.length() > 0

    override fun getPriority(): Int = 2

    override fun getRetryCount(): Int = 5

    override fun isSilent(): Boolean = false

    override fun init(context: Context) {
        // Does nothing when no array has been parsed yet.
        scoreArray?.let {
            PopupScoreManager.setSdkConfig(context, it)
        }
    }

    override fun execute(context: Context, trigger: Trigger, callback: ActionFinishedListener?) {
        // This check runs before the cast to Activity below. When it fails, the task finishes with
        // code 0.
        if (!isEnvironmentReady(context)) {
            callback?.onFinished(0, "invalid activity", this, trigger)
            return
        }

        // A null event name or value is passed on as an empty string.
        PopupScoreManager.showPopupScoreDialog(
            context as Activity,
            trigger.eventName ?: "",
            trigger.eventValue ?: "",
            trigger.tcaActionId
        )
        // Success is reported as soon as the show call returns, without waiting for the user's
        // response to the dialog.
        callback?.onFinished(1, "success", this, trigger)
    }

    // 在评价配置参数中加入角色信息
    override fun toBundle(opts: Any?): Bundle {
        if (opts is RoleData) {
            roleInfo = opts
        }
        // Falls back to an empty Bundle when the review manager returns no parameters.
        val output = GameReviewManager.getInstance().getSDKReviewConfigParams() ?: Bundle()
        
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

    // 解析"popupScore"字段
    override fun onTriggerData(tcaMode: Int, tcaInfo: JSONObject?, opts: Any?) {
        tcaInfo ?: return
        if (opts is RoleData) {
            roleInfo = opts
        }

        try {
            // A missing or non-array "popupScore" keeps the array cached earlier instead of
            // clearing it.
            tcaInfo.optJSONArray("popupScore")?.let {
                scoreArray = it
            }
        } catch (e: JSONException) {
            LogHelper.w(actionType, "parseJSON error:${e.localizedMessage}")
        }

        LogHelper.i(actionType, "mode = $tcaMode scoreInfo:${StringUtils.toSafeString(scoreArray)}")
    }

    companion object {
        const val ACTION_NAME = "PopupScoreAction"
    }

}

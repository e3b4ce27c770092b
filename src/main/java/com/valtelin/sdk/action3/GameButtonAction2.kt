/*
 * Decides whether the game button action is active and refreshes the game button list through
 * GameButtonManager. onTriggerBatch keeps the triggers whose tcaAction is "gameButton" and, when
 * role data is known, stores a RecordEvent for each one that names an event, using
 * eventRecordService. The action counts as active, as reported by isRecordable, only while at
 * least one such trigger is stored. init connects the record service to GameButtonManager and
 * refreshes with mode 1. execute refreshes with mode 2 for active triggers other than
 * "finish_add_server" and reports a result code to the callback.
 */
package com.valtelin.sdk.action3

import android.content.Context
import com.valtelin.sdk.listener4.ActionFinishedListener
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.config3.RoleData
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.tca.model.RecordEvent
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.gamebutton.GameButtonManager
import com.valtelin.sdk.tca.AbstractTcaAction
import com.valtelin.sdk.util.CommonUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 游戏按钮的TCA Action实现
 * 负责处理TCA触发并记录游戏按钮相关事件
 */
class GameButtonAction2(actionName: String) : AbstractTcaAction(actionName) {
    /**
     * Last RoleData from onTriggerBatch; parseTriggers needs it to build RecordEvents.
     */
    private var roleInfo: RoleData? = null

    // region 游戏按钮
    // 游戏按钮触发器集合，用于判断Action是否激活
    private var gameButtonTriggers: Set<Trigger>? = null
    // endregion

    override fun isRecordable(): Boolean = gameButtonTriggers?.isEmpty() == false

    override fun isBlocking(): Boolean = true
    override fun getPriority(): Int = 2

    override fun onTriggerData(mode: Int, data: JSONObject?, t: Any?) {
    }

    override fun getActionType(): String = TAG

    companion object {
        const val TAG = "GameButtonActionV2"
    }

    override fun init(context: Context) {
        // Runs no matter whether the action is active; the log records that state.
        LogHelper.i(TAG,"process isActivated: ${isRecordable()} gameBtnTriggers: $gameButtonTriggers")
        GameButtonManager.setEventRecordService(context, eventRecordService)
        GameButtonManager.refreshGameButtonList(context, 1)
    }

    override fun onTriggerBatch(mode: Int, allTrigger: List<Any?>?, data: JSONObject?, t: Any?) {
        LogHelper.d(TAG, "parseParams mode:$mode, allTrigger:$allTrigger, t:$t")
        // Null data leaves the earlier triggers unchanged, while an empty trigger list clears them
        // and deactivates the action.
        data ?: return
        if (allTrigger.isNullOrEmpty()) {
            gameButtonTriggers = null
            return
        }

        if (t is RoleData) {
            roleInfo = t
        }

        // 按钮行为触发器
        parseTriggers(allTrigger)

        parseGameButtonList(data, mode)
    }

    /**
     * 游戏按钮行为触发器
     */
    private fun parseTriggers(allTrigger: List<Any?>) {
        // Keeps only triggers whose tcaAction is "gameButton", in arrival order; the LinkedHashSet
        // drops duplicates. Triggers with a non-empty event name also produce a RecordEvent
        // stamped with the current time, once role data is known.
        val recordEvents = HashSet<RecordEvent>(4)
        // A batch with no gameButton trigger still leaves this set empty, which deactivates the
        // action once it is stored below.
        val tmpGameTriggers = LinkedHashSet<Trigger>()
        for (any in allTrigger) {
            val trigger = any as? Trigger ?: continue
            if ("gameButton" == trigger.tcaAction) {
                tmpGameTriggers.add(trigger)
                // 存在 action==gameButton 的Trigger时， 将需要记录的事件添加到记录事件列表中
                if (trigger.eventName.isNotEmpty()) {
                    // Needs a RoleData from this call or an earlier one; skipped without it.
                    val role = roleInfo ?: continue
                    val recordEvent = RecordEvent(
                        UserInformation.getInstance().userId,
                        role.serverId, role.roleId,
                        trigger.eventType,
                        trigger.eventName,
                        trigger.eventValue,
                        CommonUtils.currentTimestamp(),
                        0
                    )
                    recordEvents.add(recordEvent)
                }
            }
        }

        // Stored events are replaced only when this batch produced some, so earlier events remain
        // when none were built.
        if (recordEvents.isNotEmpty()) {
            eventRecordService.replaceAll(recordEvents)
        }

        gameButtonTriggers = tmpGameTriggers
        LogHelper.d(TAG, "parseTriggers gameBtnTriggers:$gameButtonTriggers")
        LogHelper.d(TAG, "parseTriggers recordEvents: $recordEvents")
    }

    private fun parseGameButtonList(data: JSONObject, mode: Int) {
        try {
            // The gameButton object is only tagged with the trigger mode and logged here; a
            // missing or empty object is left untagged.
            val currGameBtnInfo = parseResult("gameButton", data)
            if (currGameBtnInfo != null && currGameBtnInfo.length() > 0) {
                currGameBtnInfo.put("triggerMode", mode)
            }

            LogHelper.i(TAG, "parseGameButtonList currGameBtnInfo: $currGameBtnInfo")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Result codes are 0 with "cancel" for a "finish_add_server" trigger, 1 with "success" after a
     * refresh, and 0 with "unActivated!" when no gameButton trigger is stored.
     */
    override fun execute(context: Context, trigger: Trigger, callback: ActionFinishedListener?) {
        LogHelper.i(actionType,"process isActivated: ${isRecordable()} trigger: $trigger gameBtnTriggers: $gameButtonTriggers")
        if (isRecordable()) {
            // This event is turned down before any refresh, so it never triggers a list request
            // from here.
            if (trigger.eventName == "finish_add_server") {
                LogHelper.i(TAG, "process finish_add_server, return")
                callback?.onFinished(0, "cancel", this, trigger)
                return
            }

            val requestMode = if (trigger.eventName == "finish_add_server") {
                1
            } else {
                2
            }
            GameButtonManager.refreshGameButtonList(context, requestMode)
            callback?.onFinished(1, "success", this, trigger)
        } else {
            // Game Button is not activated.
            callback?.onFinished(0, "unActivated!", this, trigger)
        }
    }
}

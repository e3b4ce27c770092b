/*
 * Collects the triggers whose tcaAction is gameButton, reports record events for them, and asks
 * GameButtonManager to refresh the game button list. The four-argument parseParams sets roleInfo
 * first and then calls parseTriggers, which fills gameButtonTriggers; isActivated checks that this
 * set is non-empty. parseGameButtonList then tags the gameButton sub-object with the trigger mode.
 * init refreshes the list with mode 1, and process refreshes it again when activated and reports
 * through the callback.
 */
package com.valtelin.sdk.action2

import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.tca.model.RecordEvent
import com.valtelin.sdk.core.tca.model.Trigger
import com.valtelin.sdk.gamebutton.GameButtonManager
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.action.BaseAction
import com.valtelin.sdk.listener4.ActionFinishedListener as TriggerCallback
import com.valtelin.sdk.prefs.RoleInfo
import org.json.JSONException
import org.json.JSONObject

class GameButtonAction(actionName: String) : BaseAction(actionName) {
    /**
     * This is null before any parse or after an empty trigger list, and an empty set after a parse
     * that found no gameButton triggers. Both states count as not activated.
     */
    private var gameButtonTriggers: Set<Trigger>? = null
    private var roleInfo: RoleInfo? = null

    override val isActivated: Boolean
        get() {
            return gameButtonTriggers != null && gameButtonTriggers!!.isNotEmpty()
        }

    override fun init(context: Context) {
        LogHelper.i(TAG, "process isActivated: $isActivated gameBtnTriggers: $gameButtonTriggers")
        // recordEventReporter is provided by the base action
        GameButtonManager.tryHandleUrl(context, recordEventReporter)
        GameButtonManager.refreshGameButtonList(context, 1)
    }

    override fun parseParams(
        mode: Int,
        allTrigger: List<Any>?,
        gameButtonData: JSONObject?,
        ud: Any?
    ) {
        LogHelper.d(
            TAG,
            "parseParams mode:$mode, allTrigger:$allTrigger, t:$ud"
        )
        // A null button payload returns before anything changes. A null or empty trigger list
        // clears the triggers and so deactivates the action.
        if (gameButtonData == null) {
            return
        }
        if (allTrigger.isNullOrEmpty()) {
            gameButtonTriggers = null
            return
        }
        // roleInfo must be set before parseTriggers, which needs it to build record events. A
        // non-RoleInfo ud keeps the earlier role.
        if (ud is RoleInfo) {
            roleInfo = ud
        }

        parseTriggers(allTrigger)
        parseGameButtonList(gameButtonData, mode)
    }

    private fun parseTriggers(allTrigger: List<Any>) {
        val recordEvents: MutableSet<RecordEvent> = HashSet(4)
        // The LinkedHashSet keeps the input order and drops any trigger equal to one already
        // added.
        val tempGameBtnTriggers: MutableSet<Trigger> = LinkedHashSet()
        for (trigger in allTrigger) {
            if (trigger !is Trigger) {
                continue
            }
            if ("gameButton" == trigger.tcaAction) {
                tempGameBtnTriggers.add(trigger)
                // Example: with roleInfo set, a gameButton trigger whose eventName is login adds
                // one RecordEvent. It carries the user id, the role's server and role ids, the
                // trigger's event fields and the current page name. Without roleInfo, or with an
                // empty eventName, the trigger is still kept but no event is built.
                if (trigger.eventName.isNotEmpty() && roleInfo != null) {
                    recordEvents.add(
                        RecordEvent(
                            UserInformation.getInstance()
                                .userId,
                            roleInfo!!.serverId,
                            roleInfo!!.roleId,
                            trigger.eventType,
                            trigger.eventName,
                            trigger.eventValue,
                            ActivityUtils.currentPageName(),
                            0
                        )
                    )
                }
            }
        }
        // All events are sent in one batch, and only when at least one was built.
        if (recordEvents.isNotEmpty()) {
            recordEventReporter.reportRecordEvents(recordEvents)
        }
        // The set is replaced, not merged, so triggers from earlier parses are dropped.
        gameButtonTriggers = tempGameBtnTriggers
        LogHelper.d(TAG, "parseTriggers gameBtnTriggers:$gameButtonTriggers")
        LogHelper.d(TAG, "parseTriggers recordEvents: $recordEvents")
    }

    private fun parseGameButtonList(gameButtonData: JSONObject, mode: Int) {
        var currGameBtnInfo: JSONObject? = null
        try {
            currGameBtnInfo = getSubObject("gameButton", gameButtonData)
            // triggerMode is added only to a non-empty sub-object. A JSONException is printed and
            // the method then returns normally.
            if (currGameBtnInfo != null && currGameBtnInfo.length() > 0) {
                currGameBtnInfo.put("triggerMode", mode)
            }
            LogHelper.i(TAG, "parseGameButtonList currGameBtnInfo: $currGameBtnInfo")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * This overload does nothing, so only the four-argument parseParams updates the triggers.
     */
    override fun parseParams(mode: Int, gameButtonData: JSONObject?, ud: Any?) {
    }

    override fun process(
        context: Context?,
        trigger: Trigger,
        callback: TriggerCallback?
    ) {
        LogHelper.i(
            actionName,
            "process isActivated: $isActivated trigger: $trigger gameBtnTriggers: $gameButtonTriggers"
        )
        if (isActivated) {
            // A finish_add_server trigger is turned away with code 0 and the message cancel,
            // before any refresh happens.
            if ("finish_add_server" == trigger.eventName) {
                LogHelper.i(TAG, "process finish_add_server, return")
                callback?.onFinished(
                    0,
                    "cancel",
                    this,
                    trigger
                )
                return
            }
            GameButtonManager.refreshGameButtonList(
                context,
                if ("finish_add_server" == trigger.eventName) 1 else 2
            )
            callback?.onFinished(1, "success", this, trigger)
        } else {
            callback?.onFinished(
                0,
                "unActivated!",
                this,
                trigger
            )
        }
    }

    override val actionType: Int
        get() = 2
    override val actionName: String
        get() = TAG
    override val isPersistent: Boolean
        get() = true

    companion object {
        const val TAG = "GameButtonActionV2"
    }
}

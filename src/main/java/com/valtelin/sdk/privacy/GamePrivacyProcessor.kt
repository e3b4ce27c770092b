/*
 * If the privacy processor answers inside handleEvent, resolveResult returns that outcome
 * directly. Otherwise it returns RESULT_SKIPPED and hands the outcome on later through
 * applyResult.
 */
package com.valtelin.sdk.privacy

import android.app.Activity
import com.valtelin.sdk.chain.ChainEvent
import com.valtelin.sdk.chain.ChainHandler
import com.valtelin.sdk.privacy2.GamePrivacyProcesser

/**
 * One step of a ChainHandler chain that runs the game privacy agreement (privacy2 GamePrivacyProcesser) for the step's trigger position and
 * hands its outcome on: accepted moves to the next step, refused ends the chain.
 */
class GamePrivacyProcessor(activity: Activity, nextHandler: ChainHandler?) : ChainHandler(activity, nextHandler) {

    override fun resolveResult(event: ChainEvent): Int {
        // A missing request gives trigger position 0.
        val triggerPosition = event.request?.triggerPosition ?: 0
        // The step may answer at once (nothing to show) or later, after a dialog closes.
        var result = -1
        var answeredLater = false
        GamePrivacyProcesser(activity, null).handleEvent(
            PrivacyEvent(PrivacyEvent.PrivacyParams(triggerPosition, object : PrivacyCallback {
                override fun onAccepted() = answer(RESULT_ACCEPTED)

                override fun onRefused() = answer(RESULT_REFUSED)

                private fun answer(value: Int) {
                    if (answeredLater) {
                        applyResult(event, value)
                    } else {
                        result = value
                    }
                }
            }))
        )
        // Set only after handleEvent returns: an answer before this point is stored in result, and
        // an answer after it goes to applyResult.
        answeredLater = true
        // -1 marks no answer yet; any non-negative result is returned as the step's answer.
        return if (result >= 0) result else RESULT_SKIPPED
    }
}

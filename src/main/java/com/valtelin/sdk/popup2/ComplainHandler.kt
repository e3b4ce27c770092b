/*
 * Handles a low rating by badType: "1" opens the in-app feedback dialog with the given star value
 * and logs a complain click, "2" opens badUrl in a web view, and any other value shows nothing. In
 * every case it then ends the chain instead of proceeding, so with ChainImpl the finish listener
 * fires and no later handler in the shared list runs.
 */
package com.valtelin.sdk.popup2

import android.app.Activity
import com.valtelin.sdk.core.score.AppScoreBeanItem
import com.valtelin.sdk.core.score.view.GameFeedbackDialog
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.event.ScoreViewModel

class ComplainHandler(private val scoreStar: String) :
    ScoreFlowHandler {

    override fun show2(
        activity: Activity,
        appScoreBean: AppScoreBeanItem,
        chain: ScoreFlowHandler.Chain,
    ) {
        when (appScoreBean.badType) {
            "1" -> {
                val dialogParams = ScoreViewModel(appScoreBean, appScoreBean.showInfo, appScoreBean.uiConfig, appScoreBean.eventName, appScoreBean.eventValue, appScoreBean.tcaActionId, appScoreBean.actionCreateId)
                GameFeedbackDialog(activity, dialogParams = dialogParams, scoreStar = scoreStar).show()

                // 跟踪点击吐槽按钮事件
                PopupScoreManager.trackScoreClick(dialogParams, button = "complain")
            }
            "2" -> {
                val bundle = appScoreBean.badUrl
                // A null badUrl is passed on as an empty string.
                WebViewUtil.openWebView(activity, bundle ?: "")
            }
        }
        chain.finish()
    }
}

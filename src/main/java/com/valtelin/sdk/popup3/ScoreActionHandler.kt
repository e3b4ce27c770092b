/*
 * Carries out the configured outcome of a store-type score popup and then advances the chain. Type
 * "1" items either launch a store rating through MarketUtils, with goodInApp choosing the rating
 * mode, or open goodUrl in a web view. Type "2" items launch in-app rating only.
 */
package com.valtelin.sdk.popup3

import android.app.Activity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.score.AppScoreBeanItem
import com.valtelin.sdk.core.score.rate.RateProcessor.RateProcess
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.dialog.DialogParams2
import com.valtelin.sdk.event.EventData
import com.valtelin.sdk.popup3.ChainHandler.ChainHandlerCallback
import com.valtelin.sdk.helper.MarketUtils as RateLauncher

/**
 * 弹窗选择结果。
 */
internal class ScoreActionHandler : ChainHandler {
    override fun handleScoreAction(
        activity: Activity,
        appScoreBean: AppScoreBeanItem,
        chainHandlerCallback: ChainHandlerCallback
    ) {

        // 点击结果
        if (appScoreBean.popupType == "1") {
            // goodType "1" launches rating: goodInApp "1" gives APP_RATE_WITH_STORE_RATE and "2"
            // gives IN_STORE_RATE_ONLY. Any other value launches nothing, but the click is still
            // tracked.
            if (appScoreBean.goodType == "1") {
                // 跳转
                if (appScoreBean.goodInApp == "1") {
                    // Uses the activity's own package name rather than the one from SDKInformation
                    // that PopupHandler.handleJsonPopup uses.
                    RateLauncher.launch(
                        activity, SDKInformation.getInstance().publishStore,
                        RateProcess.APP_RATE_WITH_STORE_RATE,
                        activity.packageName,
                        EventData(
                            appScoreBean.eventName,
                            appScoreBean.eventValue,
                            appScoreBean.tcaActionId,
                            appScoreBean.actionCreateId,
                            appScoreBean.popupType
                        )
                    )
                } else if (appScoreBean.goodInApp == "2") {
                    RateLauncher.launch(
                        activity, SDKInformation.getInstance().publishStore,
                        RateProcess.IN_STORE_RATE_ONLY,
                        activity.packageName,
                        EventData(
                            appScoreBean.eventName,
                            appScoreBean.eventValue,
                            appScoreBean.tcaActionId,
                            appScoreBean.actionCreateId,
                            appScoreBean.popupType
                        )
                    )
                }

                // Recorded as a "store" click for every goodType "1" item, whether or not a launch
                // happened.
                PopupScoreManager.trackScoreClick(
                    DialogParams2(
                        appScoreBean,
                        appScoreBean.showInfo,
                        appScoreBean.uiConfig,
                        appScoreBean.eventName,
                        appScoreBean.eventValue,
                        appScoreBean.tcaActionId,
                        appScoreBean.actionCreateId
                    ), "store"
                )

            } else if (appScoreBean.goodType == "2") {
                // 打开Url
                WebViewUtil.openUrl(activity, appScoreBean.goodUrl)
            }
        } else if (appScoreBean.popupType == "2") {
            // 应用内评分
            RateLauncher.launch(
                activity, SDKInformation.getInstance().publishStore,
                RateProcess.IN_APP_RATE_ONLY,
                activity.packageName,
                EventData(
                    appScoreBean.eventName,
                    appScoreBean.eventValue,
                    appScoreBean.tcaActionId,
                    appScoreBean.actionCreateId,
                    appScoreBean.popupType
                )
            )

        }
        // Runs for every popupType, including ones that match no branch. When PopupScoreManager
        // built the chain with only this handler, this call reaches the end of the list. That
        // fires PopupFinishCallback, which clears the showing flag.
        chainHandlerCallback.proceed()
    }
}

/*
 * Handles a good rating according to popupType, goodType and goodInApp. It either hands the store,
 * a rate action and the event fields to MarketUtils.openStoreRating, or opens goodUrl in a web
 * view. Unlike the complain path it always calls proceed afterwards and does not wait for the
 * rating to end.
 */
package com.valtelin.sdk.popup2

import android.app.Activity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.score.AppScoreBeanItem
import com.valtelin.sdk.core.score.rate.RateProcessor
import com.valtelin.sdk.core.webveiew.utils.WebViewUtil
import com.valtelin.sdk.event.EventData
import com.valtelin.sdk.event.ScoreViewModel
import com.valtelin.sdk.helper.MarketUtils

class StoreRateHandler : ScoreFlowHandler {
    override fun show2(
        activity: Activity,
        appScoreBean: AppScoreBeanItem,
        chain: ScoreFlowHandler.Chain,
    ) {
        // popupType 1 with goodType 1 branches on goodInApp (1 is in-app plus store, 2 is store
        // only), and popupType 1 with goodType 2 opens goodUrl. popupType 2 is in-app rating only,
        // and any other value opens nothing.
        when (appScoreBean.popupType) {
            "1" -> {
                when (appScoreBean.goodType) {
                    "1" -> {
                        // A goodInApp other than 1 or 2 opens nothing, yet the store click below
                        // is still tracked. Each EventData here passes four fields, leaving
                        // popupType null.
                        when (appScoreBean.goodInApp) {
                            "1" -> {
                                // 应用内评分 + 应用商店评价
                                MarketUtils.openStoreRating(
                                    activity,
                                    SDKInformation.getInstance().publishStore,
                                    RateProcessor.RateProcess.APP_RATE_WITH_STORE_RATE,
                                    activity.packageName,
                                    EventData(appScoreBean.eventName, appScoreBean.eventValue, appScoreBean.tcaActionId, appScoreBean.actionCreateId)
                                )
                            }

                            "2" -> {
                                // 应用商店评价
                                MarketUtils.openStoreRating(
                                    activity,
                                    SDKInformation.getInstance().publishStore,
                                    RateProcessor.RateProcess.IN_STORE_RATE_ONLY,
                                    activity.packageName,
                                    EventData(appScoreBean.eventName, appScoreBean.eventValue, appScoreBean.tcaActionId, appScoreBean.actionCreateId)
                                )
                            }
                        }
                        // Only the goodType 1 path records a click, with button "store"; the web
                        // view and in-app-only paths send no event here.
                        PopupScoreManager.trackScoreClick(
                            ScoreViewModel(
                                appScoreBean,
                                appScoreBean.showInfo,
                                appScoreBean.uiConfig,
                                appScoreBean.eventName,
                                appScoreBean.eventValue,
                                appScoreBean.tcaActionId,
                                appScoreBean.actionCreateId
                            ),
                            button = "store"
                        )
                    }

                    "2" -> {
                        // webview
                        WebViewUtil.openWebView(activity, appScoreBean.goodUrl)
                    }
                }
            }

            "2" -> {
                // 调用应用内评分
                MarketUtils.openStoreRating(
                    activity,
                    SDKInformation.getInstance().publishStore,
                    RateProcessor.RateProcess.IN_APP_RATE_ONLY,
                    activity.packageName,
                    EventData(appScoreBean.eventName, appScoreBean.eventValue, appScoreBean.tcaActionId, appScoreBean.actionCreateId)
                )
            }
        }
        // With the single-handler chain from dispatchPopup, this chain has index 1 and the list
        // has size 1. Proceed therefore fires onFinish at once, and the showing flag clears as
        // soon as the store or web view is launched.
        chain.proceed()
    }
}

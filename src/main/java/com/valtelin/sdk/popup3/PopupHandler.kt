/*
 * Base for score popups: subclasses supply showScoreDialog and showItemDialog, and two shared
 * helpers do the rest. startWebview opens a transparent web view activity without a toolbar over
 * the game activity. It refuses to start unless an intent is given and the game activity is the
 * current one. handleJsonPopup reads the rating mode and event fields from a JSON object. It
 * passes them to MarketUtils together with the store and package taken from SDKInformation.
 */
package com.valtelin.sdk.popup3

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.core.LAASGlobalApplicationProxy
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.score.AppScoreBeanItem
import com.valtelin.sdk.core.score.rate.RateProcessor.RateProcess
import com.valtelin.sdk.core.webveiew.model.WebviewOptions
import com.valtelin.sdk.event.EventData
import com.valtelin.sdk.helper.MarketUtils as RateLauncher
import org.json.JSONObject

abstract class PopupHandler {

    val TAG = "TAG_SCORE_WBVIEW"
    /* 应用内评分 ,商店跳转 */
    val TYPE_APP_AND_STORE = "1"
    val TYPE_IN_APP = "2" //"应用内评分"
    val TYPE_IN_STORE = "3" // "仅跳转到商店内评论"


    val KEY_TYPE = "type"
    val KEY_EVENT_NAME = "eventName"
    val KEY_EVENT_VALUE = "eventValue"
    val KEY_TCA_ACTION_ID = "tcaActionId"
    val KEY_ACTION_CREATE_ID = "actionCreateId"
    val KEY_POPUP_TYPE = "popupType"

    abstract fun showScoreDialog(activity: Activity)
    abstract fun showItemDialog(context: Context, item: AppScoreBeanItem)


    var currentItem : AppScoreBeanItem ?= null

    fun startWebview(gameActivity: Activity?, webviewIntent : Intent?, url:String) {
        if(webviewIntent == null) {
            LogHelper.w("PopupManager", "webviewIntent is Null. cant show popup window!")
            return
        }

        // Nothing starts unless the activity passed in is the one LAASGlobalApplicationProxy
        // reports as current.
        if(LAASGlobalApplicationProxy.getCurrentActivity() != gameActivity) {
            LogHelper.w("PopupManager", "current activity is not the game activity. cant show popup window!")
            return
        }
        val webViewOptions = WebviewOptions()
        webViewOptions.setTransparent(true)
        webViewOptions.setHideToolbar(true)
        webViewOptions.setExitAnimId(
            ResourceUtils.getAnimId(
                gameActivity,
                "r1_webview_hide_anim"
            )
        )
        // Options and URL travel in one Bundle. The web view activity also receives flags for a
        // preloaded URL and for cache use, and TAG identifies the caller.
        val bundle = Bundle()
        bundle.putParcelable("WEBVIEW_OPTIONS", webViewOptions)
        bundle.putString("URL", url)
        webviewIntent.putExtras(bundle)
        webviewIntent.putExtra("URL_PRELOADED", true)
        webviewIntent.putExtra("USE_WEBVIEW_CACHE", true)
        webviewIntent.putExtra("WEBVIEW_TAG", TAG)
        gameActivity?.startActivity(webviewIntent)
        // Enter and exit animations are looked up by resource name at runtime, the same way as the
        // exit animation stored in the options.
        gameActivity?.overridePendingTransition(
            ResourceUtils.getAnimId(gameActivity, "r1_webview_enter_anim"),
            ResourceUtils.getAnimId(gameActivity, "r1_webview_hide_anim")
        )
    }

    fun handleJsonPopup(
        activity: Activity,
        jsonObject: JSONObject
    ) {
        // A missing type defaults to "1". For example, "3" maps to IN_STORE_RATE_ONLY, while an
        // unrecognised value such as "7" falls back to APP_RATE_WITH_STORE_RATE, just like "1".
        val type = jsonObject.optString(KEY_TYPE, TYPE_APP_AND_STORE)

        val processType = if (type == TYPE_APP_AND_STORE) {
            // 应用内评分
            RateProcess.APP_RATE_WITH_STORE_RATE
        } else if (type == TYPE_IN_APP) {
            RateProcess.IN_APP_RATE_ONLY
        } else if (type == TYPE_IN_STORE) {
            RateProcess.IN_STORE_RATE_ONLY
        } else {
            RateProcess.APP_RATE_WITH_STORE_RATE
        }

        // Absent event fields become empty strings, so EventData is built even from a bare
        // {"type":"2"} object.
        val eventName = jsonObject.optString(KEY_EVENT_NAME, "")
        val eventValue = jsonObject.optString(KEY_EVENT_VALUE, "")
        val tcaActionId = jsonObject.optString(KEY_TCA_ACTION_ID, "")
        val actionCreateId = jsonObject.optString(KEY_ACTION_CREATE_ID, "")
        val popupType = jsonObject.optString(KEY_POPUP_TYPE, "")
        val eventData = EventData(
            eventName, eventValue, tcaActionId,
            actionCreateId, popupType
        )

        RateLauncher.launch(
            activity, SDKInformation.getInstance().publishStore,
            processType, SDKInformation.getInstance().packageName, eventData
        )
    }

}

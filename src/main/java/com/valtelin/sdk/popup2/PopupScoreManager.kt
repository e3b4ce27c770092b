/*
 * Holds the score popup configuration and starts the popup for a requested action id. setSdkConfig
 * parses the server JSON array with Gson, keeps it in memory and persists it only when valid.
 * getValidConfig falls back to the stored copy when the memory copy is missing or invalid.
 * showPopupScoreDialog matches an item and routes web popups to the award manager; otherwise it
 * sets the showing flag and runs a one-handler chain whose finish callback clears that flag. The
 * track functions send click and failure events to RiverDataMonitor, reporting null fields as
 * empty strings.
 */
package com.valtelin.sdk.popup2

import android.app.Activity
import android.content.Context
import com.valtelin.sdk.appscore.AppScoreAwardManager
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.score.AppScoreBeanItem
import com.valtelin.sdk.core.score.PopupScoreConfig
import com.valtelin.sdk.event.ScoreViewModel
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.util.PrefUtils
import com.valtelin.sdk.util.StringUtils
import org.json.JSONArray

object PopupScoreManager {
    const val TAG = "PopupScoreManager"
    /**
     * Last parsed config, which may be null or invalid; in either case getValidConfig reparses the
     * stored JSON.
     */
    private var cachedConfig: PopupScoreConfig? = null
    private const val SP_NAME = "LAASGLOBAL_POPUP_SCORE_SP_STORAGE"

    private fun loadConfigJson(context: Context): String {
        return PrefUtils.getString3(context, SP_NAME, "PREF_POPUP_SCORE_CONFIG", "")
    }

    private fun saveConfigJson(context: Context, configJson: String) {
        PrefUtils.putString(context, SP_NAME, "PREF_POPUP_SCORE_CONFIG", configJson)
    }

    /**
     * Blank input returns null without calling Gson, and malformed JSON is logged and also yields
     * null, so callers see a single failure value.
     */
    private fun parseConfig(config: String): PopupScoreConfig? {
        if (StringUtils.isBlank(config)) {
            return null
        }
        return try {
            GsonProvider.gson.fromJson<PopupScoreConfig>(config, PopupScoreConfig::class.java)
        } catch (e: Exception) {
            LogHelper.w(TAG, "parsePopupScoreConfig error:${e.message}")
            null
        }
    }

    fun setSdkConfig(context: Context, appPopupScore: JSONArray?) {
        LogHelper.d(TAG, "setSDKPopupScoreConfig context=$context appPopupScore=$appPopupScore")
        if (appPopupScore == null) {
            return
        }

        // The cache is set even for an invalid config, but the else branch then empties it again
        // through clearConfig.
        val config = parseConfig(appPopupScore.toString())
        this.cachedConfig = config
        if (config != null && config.isValid) {
            saveConfigJson(context, appPopupScore.toString())
        } else {
            clearConfig(context)
            LogHelper.i("GameReviewManager", "get Review Config Success,But invalid! remove config!")
        }
    }

    /**
     * True from the moment a chain starts until its finish callback or clearConfig runs; while it
     * is set, further SDK and store popups are refused.
     */
    private var showing = false

    private fun isShowing() = showing

    private fun setShowing(status: Boolean) {
        showing = status
    }

    /**
     * Besides dropping the cache and the stored JSON, this resets the showing flag, so a popup
     * still on screen no longer blocks a new one.
     */
    fun clearConfig(context: Context) {
        cachedConfig = null
        setShowing(false)
        PrefUtils.removeFromFile(context, SP_NAME, "PREF_POPUP_SCORE_CONFIG")
    }

    private fun getValidConfig(context: Context): PopupScoreConfig? {
        if (cachedConfig == null || cachedConfig?.isValid != true) {
            val json = loadConfigJson(context)
            cachedConfig = parseConfig(json)
            // Only an empty store triggers clearConfig, which also resets the showing flag; stored
            // JSON that fails to parse is left in place and reparsed on the next call.
            if (cachedConfig == null && StringUtils.isBlank(json)) {
                clearConfig(context)
            }
        }
        return cachedConfig
    }

    fun showPopupScoreDialog(
        activity: Activity?,
        eventName: String,
        eventValue: String,
        tcaActionId: Int,
    ) {
        LogHelper.d(TAG, "tcaShowPopupScoreDialog activity=$activity eventName=$eventName eventValue=$eventValue tcaActionId=$tcaActionId")
        if (activity == null) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog activity为空请重试！")
            return
        }
        val config = getValidConfig(activity.applicationContext)
        if (config != null && config.isValid) {
            // An item with no tcaActionId counts as "0", so a request for 0 matches it. An item
            // with a non-numeric id matches no request.
            val adaptedBean = config.firstOrNull { tcaActionId == (it.tcaActionId ?: "0").toIntOrNull() }
            if (adaptedBean == null) {
                LogHelper.w(TAG, "tcaShowPopupScoreDialog 未匹配到tcaActionId:$tcaActionId！")
                return
            }

            // A web popup goes to the score award page, outside the showing flag and the chain.
            if (adaptedBean.isPopupTypeWeb()) {
                if (StringUtils.isEmpty(adaptedBean.scoreAwardUrl)) {
                    LogHelper.e(TAG, "tcaShowPopupScoreDialog 网页评分评分链接为空！")
                } else {
                    AppScoreAwardManager.INSTANCE.showItemDialog(activity, adaptedBean)
                }
                return
            }

            // The flag is checked only here, after matching, so a second request while a chain is
            // running is dropped with a warning.
            if (adaptedBean.showInfo == null || isShowing()) {
                LogHelper.w(TAG, "tcaShowPopupScoreDialog 评分文案相关信息为空，或者当前正在显示！")
                return
            }
            // The flag is set before dispatch so that a chain finishing synchronously clears it
            // afterwards; set in the other order, it would stay true.
            setShowing(true)
            dispatchPopup(activity, adaptedBean)
        } else {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 后端返回TCA配置信息未开启或无效！")
        }
    }

    private fun dispatchPopup(
        activity: Activity,
        appScoreBean: AppScoreBeanItem,
    ) {
        // The SDK type is tested first, so an item reporting both types gets only
        // PopupScoreHandler. An item of neither type gets an empty list, and proceed then fires
        // onFinish at once, clearing the showing flag.
        val handlers = mutableListOf<ScoreFlowHandler>()
        when {
            appScoreBean.isPopupTypeSdk() -> handlers.add(PopupScoreHandler())
            appScoreBean.isPopupTypeStore() -> handlers.add(StoreRateHandler())
        }

        ChainImpl(
            activity = activity,
            scoreBean = appScoreBean,
            handlers = handlers,
            index = 0,
            callback = PopupFinishCallback()
        ).proceed()
    }

    /**
     * Links chain completion back to the showing flag and is the normal path by which the flag
     * returns to false.
     */
    class PopupFinishCallback : ChainImpl.ChainFinishListener {
        override fun onFinish() {
            setShowing(false)
        }
    }

    /**
     * The given eventName becomes the second trackEvent argument under custom_sdk_failed, while
     * the dialog's own event name goes into params.
     */
    fun trackFailure(dialogParams: ScoreViewModel?, eventName: String, errorMsg: String) {
        val params = HashMap<String, Any>().apply {
            put("eventName", dialogParams?.eventName ?: "")
            put("eventValue", dialogParams?.eventValue ?: "")
            put("tcaActionId", dialogParams?.tcaActionId ?: "")
            put("actionCreateId", dialogParams?.actionCreateId ?: "")
            put("msg", errorMsg)
        }
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_failed", eventName, params)
    }

    // ==================== 事件追踪函数 ====================

    fun trackScoreClick(dialogParams: ScoreViewModel?, button: String, scoreStar: String = "") {
        // The score key is added only for the score button; for complain or store clicks scoreStar
        // is ignored, and its default is empty.
        val params = HashMap<String, Any>().apply {
            put("button", button)
            put("eventName", dialogParams?.eventName ?: "")
            put("eventValue", dialogParams?.eventValue ?: "")
            put("tcaActionId", dialogParams?.tcaActionId ?: "")
            put("actionCreateId", dialogParams?.actionCreateId ?: "")
            if (button == "score") {
                put("score", scoreStar)
            }
        }
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "score_log", params)
    }

}

/*
 * Holds the rating-popup configuration and decides which popup, if any, to show for a TCA action
 * id. setPopupScoreConfig parses the server's JSON array into a PopupScoreConfig with Gson,
 * keeping it in memory and in preferences only when it is valid. showTcaPopup loads the config
 * lazily and picks the first item matching the action id. Web items go to webManager, and the
 * others run a PopupChain of handlers. The showing flag blocks a second non-web popup until
 * PopupFinishCallback clears it at the end of the chain.
 */
package com.valtelin.sdk.popup3

import android.app.Activity
import android.content.Context
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.score.AppScoreBeanItem
import com.valtelin.sdk.core.score.PopupScoreConfig
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.json.PrefsHelper
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.dialog.DialogParams2
import org.json.JSONArray
import java.util.HashMap

/**
 *  展示评分弹窗
 *  展示应用评分窗口
 */
object PopupScoreManager {
    private const val SP_STORAGE_NAME = "LAASGLOBAL_POPUP_SCORE_SP_STORAGE"
    const val TAG = "PopupScoreManager"

    /**
     * Set before a non-web chain starts, and reset by PopupFinishCallback or clearConfig. The web
     * popup path does not change it.
     */
    private var showing: Boolean = false
    private var config: PopupScoreConfig? = null
    /**
     * Must be assigned before web popups can show; while it is null, web-type items are not
     * displayed.
     */
    var webManager : PopupHandler? = null


    private fun loadConfig(context: Context): PopupScoreConfig? {
        // Storage is read again whenever nothing is cached or the cached config is invalid, so a
        // config that fails isValid is parsed again on every call.
        if (config == null || !config!!.isValid) {
            val json: String? = this.readConfigJson(context)
            config = this.parseConfig(json)
            // 如果没有配置信息，清空已保存的json
            if (config == null && StringUtils.isEmpty(json)) {
                clearConfig(context)
            }
        }
        return config
    }

    fun clearConfig(context: Context) {
        config = null
        showing = false
        PrefsHelper.clear(context, SP_STORAGE_NAME, "PREF_POPUP_SCORE_CONFIG")
    }

    private fun readConfigJson(context: Context): String? {
        return PrefsHelper.getString(
            context,
            SP_STORAGE_NAME,
            "PREF_POPUP_SCORE_CONFIG",
            ""
        )
    }

    private fun saveConfigJson(context: Context, configJson: String?) {
        PrefsHelper.putString(
            context,
            SP_STORAGE_NAME,
            "PREF_POPUP_SCORE_CONFIG",
            configJson
        )
    }

    private fun parseConfig(config: String?): PopupScoreConfig? {
        if (StringUtils.isEmpty(config)) {
            return null
        }

        // Any Gson failure is logged and treated as having no config.
        try {
            return GsonProvider.gson.fromJson<PopupScoreConfig>(
                config,
                PopupScoreConfig::class.java
            )
        } catch (e: Exception) {
            LogHelper.w(TAG, "parsePopupScoreConfig error:" + e.message)
        }

        return null
    }

    /**
     * SDK端TCA弹窗评分信息配置
     */
    fun setPopupScoreConfig(context: Context, appPopupScore: JSONArray?) {
        LogHelper.d(TAG, "setSDKPopupScoreConfig context=$context appPopupScore=$appPopupScore")
        if (appPopupScore == null) {
            return
        }

        // The in-memory config is replaced even when it is invalid, but clearConfig below then
        // drops it along with the stored copy.
        this.config = parseConfig(appPopupScore.toString())
        if (config != null && config!!.isValid) {
            saveConfigJson(context, appPopupScore.toString())
        } else {
            clearConfig(context)
            LogHelper.i("GameReviewManager", "get Review Config Success,But invalid! remove config!")
        }
    }

    /**
     * Missing dialog params are reported as empty strings, and the failure text goes under "msg".
     */
    fun trackFailure(dialogParams: DialogParams2?, eventName: String?, errorMsg: String?) {
        val map = HashMap<String, Any?>()
        map["eventName"] = dialogParams?.eventName ?: ""
        map["eventValue"] = dialogParams?.eventValue ?: ""
        map["tcaActionId"] = dialogParams?.tcaActionId ?: ""
        map["actionCreateId"] = dialogParams?.actionCreateId ?: ""
        map["msg"] = errorMsg
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_failed",
            eventName,
            map
        )
    }


    fun showTcaPopup(
        activity: Activity?,
        eventName: String?,
        eventValue: String?,
        tcaActionId: Int
    ) {
        LogHelper.d(
            TAG,
            "tcaShowPopupScoreDialog activity=$activity eventName=$eventName eventValue=$eventValue tcaActionId=$tcaActionId"
        )

        if (activity == null) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog activity为空请重试！")
            return
        }
        val appSoreConfig = loadConfig(activity.applicationContext)
        if (appSoreConfig == null || !appSoreConfig.isValid) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 后端返回TCA配置信息未开启或无效！")
            return
        }

        var adaptedBean: AppScoreBeanItem? = null
        for (item in appSoreConfig) {
            // Items without an id count as "0", so a request for 0 matches them. Ids that are not
            // integers never match.
            val itemActionId: String = item.tcaActionId ?: "0"
            if (itemActionId.toIntOrNull() == tcaActionId) {
                adaptedBean = item
                break
            }
        }

        if (adaptedBean == null) {
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 未匹配到tcaActionId:$tcaActionId！")
            return
        }

        // Web items need a non-empty scoreAwardUrl and skip the showing check.
        if (adaptedBean!!.isPopupTypeWeb) {
            if (StringUtils.isEmpty(adaptedBean!!.scoreAwardUrl)) {
                LogHelper.e(TAG, "tcaShowPopupScoreDialog 网页评分评分链接为空！")
                return
            } else {
                webManager?.showItemDialog(activity, adaptedBean!!)
            }
            LogHelper.w(TAG, "tcaShowPopupScoreDialog 打开网页评分！")
        } else {
            if (adaptedBean!!.showInfo == null || showing) {
                LogHelper.w(TAG, "tcaShowPopupScoreDialog 评分文案相关信息为空，或者当前正在显示！")
                return
            }

            // Set before dispatching, so another non-web request that arrives while the chain runs
            // is rejected.
            showing = true
            dispatchPopup(activity, adaptedBean!!)
        }
    }

    private fun dispatchPopup(activity: Activity, appScoreBean: AppScoreBeanItem) {
        // An item that is neither SDK nor store type gets an empty list. proceed then finishes
        // immediately and showing is reset.
        val handlers = mutableListOf<ChainHandler>()

        // 弹窗逻辑
        if (appScoreBean.isPopupTypeSdk) {
            handlers.add(SdkPopupHandler())
        } else if (appScoreBean.isPopupTypeStore) {
            handlers.add(ScoreActionHandler())
        }

        // 开始链式调用
        val chainHandler = PopupChain(
            activity = activity,
            appScoreBean = appScoreBean,
            handlers = handlers,
            index = 0,
            finishCallback = PopupFinishCallback()
        )
        chainHandler.proceed()
    }

    /**
     * 自定义弹窗监控
     * @param dialogParams 弹窗点击对应的数据
     * @param scoreStar 用户选择评分星级
     */
    fun trackScoreClick(dialogParams: DialogParams2?, button: String, scoreStar: String = "") {
        val map = HashMap<String, Any?>()

        map["button"] = button // 用户点击的按钮

        map["eventName"] = dialogParams?.eventName ?: ""
        map["eventValue"] = dialogParams?.eventValue ?: ""
        map["tcaActionId"] = dialogParams?.tcaActionId ?: ""
        map["actionCreateId"] = dialogParams?.actionCreateId ?: ""

        // Only the "score" button carries a star rating; the map for other buttons has no "score"
        // key.
        if ("score" == button) {
            // 评分星级
            map["score"] = scoreStar
        }

        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_ui",
            "score_log",
            map
        )
    }

    /**
     * 弹窗链完成后的回调。
     */
    class PopupFinishCallback : PopupChain.OnFinishListener {
        override fun onFinish() {
            showing = false
        }
    }
}

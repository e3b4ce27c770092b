/*
 * Opens game-button popups in a WebView and reports their page events to PopupTracker.
 * openGameButtonPopup accepts only URLs that carry a sdkBizReportParam. It looks up the matching
 * button for the current role and stores it in currentGameButton, then calls the inherited
 * openWebview. Later report callbacks pass the page URL through matchCurrentButton, so events
 * carry button data only for the button found by the latest lookup. The object also gives the
 * WebviewLauncher base its key, tag and Intent builder.
 */
package com.valtelin.sdk.gamebtnpopup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.webveiew.WebViewActivity
import com.valtelin.sdk.gamebutton.GameButtonManager
import com.valtelin.sdk.global.gamebtn.model.GameButtonList
import com.valtelin.sdk.popup.WebviewLauncher
import com.valtelin.sdk.popupprefs.PopupTracker
import com.valtelin.sdk.util.GsonProvider
import org.json.JSONArray
import org.json.JSONObject

/**
 * 游戏按钮弹窗 WebView 管理器。
 * 根据游戏按钮配置打开 WebView 弹窗，并上报弹窗相关事件。
 */
object GameButtonPopupManager : WebviewLauncher() {

    private const val TAG = "GlobalGameBtnPopupManager"
    /**
     * Shared state written only by findGameButtonByUrl and read by matchCurrentButton and
     * getCurrentGameButton, so report callbacks see a button only after a lookup has run.
     */
    private var currentGameButton: GameButtonList.GameButton? = null

    override fun getWebviewKey(): String {
        return TAG
    }

    override fun getWebviewTag(): String {
        return "com.valtelin.sdk.global.popup.GlobalPopupWebContentViewV2"
    }

    /**
     * 打开游戏按钮弹出框并加载 WebView
     *
     * @param activity 触发启动的 Activity
     * @param url 广告或交互页面 URL
     * @param isNotAllowClose 是否不允许关闭
     */
    fun openGameButtonPopup(activity: Activity, url: String, isNotAllowClose: Boolean = false) {
        // URLs without this parameter are only logged and never opened.
        if (url.contains("sdkBizReportParam")) {
            // The lookup also overwrites currentGameButton, so a failed lookup leaves it null;
            // that null is what the error log prints before the early return skips opening.
            findGameButtonByUrl(url) ?: run {
                LogHelper.e(TAG, "get gameButton data fail, gameButton=$currentGameButton, url=$url")
                return
            }
            openWebview(activity, url, isNotAllowClose)
        } else {
            LogHelper.i(TAG, "not game button links")
        }
    }

    /**
     * 创建带有游戏按钮特有路由及注入映射的 WebView Intent
     */
    override fun createWebviewIntent(activity: Activity, url: String, contentViewPath: String, bundle: Bundle?): Intent {
        // Every Intent targets WebViewActivity with fixed JS bridge, presenter and content view
        // extras.
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.valtelin.sdk.global.popup.GlobalPermanentPopupJSMethod")
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl")
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.valtelin.sdk.global.webview.presenter.WVActivityPresenter")
        intent.putExtra("CONTENT_VIEW_PATH", contentViewPath)
        intent.putExtra("USE_WEBVIEW_CACHE", false)
        intent.putExtra("URL", url)
        // The caller's bundle is applied last, so any key it shares with the extras above replaces
        // the fixed value.
        bundle?.let { intent.putExtras(it) }
        return intent
    }

    /**
     * 根据 URL 中的参数在当前角色的游戏按钮列表中查找匹配的按钮，并记为当前按钮
     */
    fun findGameButtonByUrl(url: String): GameButtonList.GameButton? {
        // Yields null when the current roleId has no list, and find then also yields null.
        val gameButtonList = GameButtonManager.sRoleButtonList[UserInformation.getInstance().roleId]
        val bizReportParam = GameButtonManager.getSDKBizReportParam(url)
        // Button ids are compared as strings, so id 42 matches a parameter of "42"; the first
        // matching button wins.
        currentGameButton = gameButtonList?.find {
            it.id.toString() == bizReportParam
        }
        return currentGameButton
    }

    /**
     * 将按钮的广告列表转成 {"adList": [...]} 形式的 JSON 字符串
     */
    fun buildAdListJson(gameButton: GameButtonList.GameButton?): String {
        // Stays an empty string when the button or its adList is null, the list is empty, or
        // conversion throws.
        var deliverPopupConfig = ""
        gameButton?.adList?.let { adList ->
            if (adList.isNotEmpty()) {
                try {
                    // Gson writes the ads as JSON text, which is parsed back into an org.json
                    // array so each element can be copied as a JSONObject into the wrapper.
                    val adListJson = GsonProvider.getGson().toJson(adList)
                    val configJson = JSONObject()
                    val adArray = JSONArray(adListJson)
                    val list = mutableListOf<JSONObject>()
                    for (i in 0 until adArray.length()) {
                        // getJSONObject throws for a non-object element, and the catch below then
                        // keeps the empty result.
                        list.add(adArray.getJSONObject(i))
                    }
                    configJson.put("adList", JSONArray(list))
                    LogHelper.d(TAG, "deliverPopupConfig=$configJson")
                    deliverPopupConfig = configJson.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return deliverPopupConfig
    }

    /**
     * URL 中的参数与当前按钮 id 一致时返回当前按钮
     */
    fun matchCurrentButton(url: String?): GameButtonList.GameButton? {
        // A null or empty URL never matches, even when a current button exists.
        if (url.isNullOrEmpty()) return null
        val bizReportParam = GameButtonManager.getSDKBizReportParam(url)
        // Returns the stored button only when its id string equals the URL parameter; otherwise,
        // or when nothing was looked up, returns null.
        return currentGameButton?.let {
            if (it.id.toString() == bizReportParam) {
                return@let it
            }
            return@let null
        }
    }

    /**
     * 页面开始加载时仅记录日志
     */
    override fun report(tcaActionId: String, eventName: String, eventValue: String, url: String) {
        // The page-start report only logs and sends nothing to PopupTracker.
        LogHelper.i(TAG, "onPopupPageStartLoad tcaActionId=$tcaActionId eventName=$eventName eventValue=$eventValue url=$url")
    }

    override fun reportEvent(tcaActionId: String, eventName: String, eventValue: String, url: String?) {
        reportPopupClose(matchCurrentButton(url))
    }

    override fun reportError(tcaActionId: String, eventName: String, eventValue: String, url: String?) {
        reportShowWindow(matchCurrentButton(url))
    }

    override fun reportWithCode(tcaActionId: String, eventName: String, eventValue: String, url: String?, errorCode: Int, errorDesc: String?) {
        reportShowFailed(matchCurrentButton(url), errorCode, errorDesc)
    }

    /**
     * 上报弹窗关闭
     */
    private fun reportPopupClose(gameButton: GameButtonList.GameButton?) {
        // Only the first ad's tcaActionId is sent, falling back to an empty string when there are
        // no ads.
        val tcaActionId = gameButton?.adList?.firstOrNull()?.tcaActionId ?: ""
        gameButton?.let {
            // The check passes when adList is null or non-empty, so only a present but empty list
            // skips tracking.
            if (it.adList?.isEmpty() != true) {
                LogHelper.i(TAG, "onPopupPageClose gameButton=$it")
                val ids = joinPopupIds(it.adList)
                val extra = HashMap<String, Any>().apply {
                    put("source", "game_btn")
                    put("game_button_id", it.id.toString())
                }
                // The two middle arguments are always passed as empty strings, and the extra map
                // tags the event with source game_btn and the button id.
                PopupTracker.trackPopupClose(ids, "", "", tcaActionId, extra)
            }
        }
    }

    /**
     * 上报弹窗展示
     */
    private fun reportShowWindow(gameButton: GameButtonList.GameButton?) {
        val tcaActionId = gameButton?.adList?.firstOrNull()?.tcaActionId ?: ""
        gameButton?.let {
            if (it.adList?.isEmpty() != true) {
                LogHelper.i(TAG, "onPopupPageClose gameButton=$it")
                val ids = joinPopupIds(it.adList)
                val extra = HashMap<String, Any>().apply {
                    put("source", "game_btn")
                    put("game_button_id", it.id.toString())
                }
                // The first two arguments are passed as zero.
                PopupTracker.trackShowWindow(0, 0, ids, "", "", tcaActionId, extra)
            }
        }
    }

    /**
     * 上报弹窗展示失败
     */
    private fun reportShowFailed(gameButton: GameButtonList.GameButton?, code: Int, msg: String?) {
        val tcaActionId = gameButton?.adList?.firstOrNull()?.tcaActionId ?: ""
        gameButton?.let {
            if (it.adList?.isEmpty() != true) {
                val ids = joinPopupIds(it.adList)
                val extra = HashMap<String, Any>().apply {
                    put("source", "game_btn")
                    put("game_button_id", it.id)
                }
                PopupTracker.trackPopupShowFailed(ids, "", "", tcaActionId, code, msg, extra)
            }
        }
    }

    /**
     * Gives other code read access to the button stored by the most recent lookup.
     */
    fun getCurrentGameButton(): GameButtonList.GameButton? = currentGameButton
}

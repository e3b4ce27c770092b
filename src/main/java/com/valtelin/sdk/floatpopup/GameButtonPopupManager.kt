/*
 * Opens web popups for game buttons and reports their lifecycle to tracking. showGameButtonPopup
 * takes a URL and reads its report parameter. It finds the current role's button whose id equals
 * that parameter, stores it as currentGameButton and opens the popup. The page callbacks map each
 * event's URL back to that stored button and send show, show-failed or close events built from its
 * ad list, with extraParams merged in. Matching goes through the single stored button, so once
 * another button is loaded, events for the first URL no longer match unless the ids are equal.
 */
package com.valtelin.sdk.floatpopup

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.webveiew.WebViewActivity
import com.valtelin.sdk.gamebutton.GameButtonManager
import com.valtelin.sdk.global.gamebtn.model.GameButtonList.GameButton
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.popup2.PopupWindowBase
import com.valtelin.sdk.popupprefs.PopupTrackEventUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/**
 * 游戏按钮弹框管理器
 *
 * 负责从游戏按钮点击打开弹框、弹框埋点追踪、弹框参数构建
 */
object GameButtonPopupManager : PopupWindowBase() {

    /**
     * Used both as the log tag and, through getPopupPageName, as this popup's page name.
     */
    private const val logTag = "GlobalGameBtnPopupManager"

    /**
     * Sent as the popupSource value in every tracking call below.
     */
    private const val gameButtonSource = "game_btn"

    /**当前选中按钮*/
    var currentGameButton: GameButton? = null
        /**
         * Only loadGameButtonByUrl writes it, and it writes null on a lookup miss, so a miss
         * clears the previous selection; the page callbacks match URLs against it.
         */
        private set

    /**埋点额外参数*/
    var extraParams: Map<String, Any>? = null

    override fun getPopupPageName(): String {
        return logTag
    }

    override fun getPopupPageTag(): String {
        return "com.valtelin.sdk.global.popup.GlobalPopupWebContentViewV2"
    }

    /**
     * Builds an intent for WebViewActivity with fixed JS bridge, injected object name and
     * presenter class paths, the given content view path and URL, and web view caching turned off.
     */
    override fun createPopupIntent(activity: Activity, url: String, contentViewPath: String, bundle: Bundle): Intent {
        val intent = Intent(activity, WebViewActivity::class.java)
        intent.putExtra("JS_METHOD_CLASS_PATH", "com.valtelin.sdk.global.popup.GlobalPermanentPopupJSMethod")
        intent.putExtra("INJECT_OBJECT_NAME", "sdkCtrl")
        intent.putExtra("ACTIVITY_PRESENTER_CLASS_PATH", "com.valtelin.sdk.global.webview.presenter.WVActivityPresenter")
        intent.putExtra("CONTENT_VIEW_PATH", contentViewPath)
        intent.putExtra("USE_WEBVIEW_CACHE", false)
        intent.putExtra("URL", url)
        // The caller's bundle is merged last, so any of its keys with the same names replace the
        // extras set above.
        intent.putExtras(bundle)
        return intent
    }

    /**
     * extraParams stays set across popups until this is called; it is merged after the fixed keys,
     * so it can override popupSource or game_button_id in every report.
     */
    fun clearExtraParams() {
        extraParams = null
    }

    /**
     * The report parameter pulled from the URL must equal the selected button's id as text, e.g.
     * id 42 matches a parameter of "42". With no selected button the result is null either way.
     */
    fun findGameButtonByUrl(url: String?): GameButton? {
        if (url.isNullOrEmpty()) return null
        val reportParam = GameButtonManager.extractReportParam(url)
        return if ("${currentGameButton?.id ?: ""}" != reportParam) {
            null
        } else {
            currentGameButton
        }
    }

    fun loadGameButtonByUrl(url: String): GameButton? {
        // Buttons are keyed by the current role id, so a button configured only for another role
        // is not found.
        val currentGameButtonList = GameButtonManager.getPopupButtonMap()[UserInformation.getInstance().roleId]
        val reportParam = GameButtonManager.extractReportParam(url)
        val gameButton: GameButton? = currentGameButtonList?.firstOrNull {
            "${it.id}" == reportParam
        }
        currentGameButton = gameButton
        return gameButton
    }

    fun showGameButtonPopup(activity: Activity, url: String, callbackTag: String?, isNotAllowClose: Boolean = false) {
        // URLs without sdkBizReportParam are only logged; a URL that carries it but matches no
        // button for the current role is logged as an error and no popup opens.
        if (url.contains("sdkBizReportParam")) {
            // Loading first sets currentGameButton, which the page callbacks later need to match
            // this URL.
            val gameButton = loadGameButtonByUrl(url)
            if (gameButton == null) {
                LogHelper.e(logTag, "get gameButton data fail, gameButton=$gameButton, url=$url")
                return
            }
            openPopupWindow(activity, url, isNotAllowClose, callbackTag)
        } else {
            LogHelper.i(logTag, "not game button links")
        }
    }

    /**
     * Reports the selected button's popups as preloading; unlike the page callbacks it skips both
     * a null and an empty adList, and it uses the first ad's tcaActionId, or an empty string when
     * there is none.
     */
    fun reportCurrentPopup() {
        val gameButton = currentGameButton ?: return
        if (gameButton.adList.isNullOrEmpty()) return
        val popupIds = buildPopupIds(gameButton.adList)
        val params = HashMap<String, Any?>().apply {
            put("popupSource", gameButtonSource)
            put("game_button_id", gameButton.id.toString())
            extraParams?.let { putAll(it) }
        }
        PopupTrackEventUtils.trackPreloadingWindow(
            popupIds,
            "",
            "",
            gameButton.adList?.firstOrNull()?.tcaActionId ?: "",
            params,
        )
    }

    override fun onPopupPageStart(tcaActionId: String?, eventName: String?, eventValue: String?, url: String?) {
        LogHelper.i(
            logTag, "onPopupPageStartLoad " +
                    "tcaActionId=$tcaActionId " +
                    "eventName=$eventName " +
                    "eventValue=$eventValue " +
                    "url=$url"
        )
    }

    override fun onPopupPageStartWithCode(
        tcaActionId: String?,
        eventName: String?,
        eventValue: String?,
        url: String?,
        errorCode: Int,
        errorMsg: String?
    ) {
        // The matched button may be null here; reportPopupLoadFailed then reports nothing.
        reportPopupLoadFailed(findGameButtonByUrl(url), errorCode, errorMsg)
    }

    override fun onPopupPageLoadSucceed(tcaActionId: String?, eventName: String?, eventValue: String?, url: String?) {
        // Events for a URL that does not belong to the selected button are ignored.
        findGameButtonByUrl(url)?.let {
            reportPopupLoadSucceed(it)
        }
    }

    override fun onPopupPageFinish(tcaActionId: String?, eventName: String?, eventValue: String?, url: String?) {
        findGameButtonByUrl(url)?.let {
            reportPopupClosed(it)
        }
    }

    private fun reportPopupClosed(gameButton: GameButton?) {
        if (gameButton != null) {
            // Passes when adList is null or non-empty; only an empty list stops the report.
            if (gameButton.adList?.isEmpty() != true) {
                LogHelper.i(logTag, "onPopupPageClose gameButton=$gameButton")
                val popupIds = buildPopupIds(gameButton.adList)
                val params = HashMap<String, Any?>().apply {
                    put("popupSource", gameButtonSource)
                    put("game_button_id", gameButton.id.toString())
                    extraParams?.let { putAll(it) }
                }
                PopupTrackEventUtils.trackClose(
                    popupIds,
                    "",
                    "",
                    gameButton.adList?.firstOrNull()?.tcaActionId ?: "",
                    params,
                )
            }
        }
    }

    private fun reportPopupLoadSucceed(gameButton: GameButton?) {
        if (gameButton != null) {
            if (gameButton.adList?.isEmpty() != true) {
                LogHelper.i(logTag, "onPopupPageLoadSucceed gameButton=$gameButton")
                val popupIds = buildPopupIds(gameButton.adList)
                val params = HashMap<String, Any?>().apply {
                    put("popupSource", gameButtonSource)
                    put("game_button_id", gameButton.id.toString())
                    extraParams?.let { putAll(it) }
                }
                PopupTrackEventUtils.trackShowWindow(
                    0L,
                    0L,
                    popupIds,
                    "",
                    "",
                    gameButton.adList?.firstOrNull()?.tcaActionId ?: "",
                    params,
                )
            }
        }
    }

    private fun reportPopupLoadFailed(gameButton: GameButton?, code: Int, msg: String?) {
        if (gameButton != null) {
            if (gameButton.adList?.isEmpty() != true) {
                val popupIds = buildPopupIds(gameButton.adList)
                val params = HashMap<String, Any?>().apply {
                    put("popupSource", gameButtonSource)
                    put("game_button_id", gameButton.id)
                    extraParams?.let { putAll(it) }
                }
                PopupTrackEventUtils.trackShowFailed(
                    popupIds,
                    "",
                    "",
                    gameButton.adList?.firstOrNull()?.tcaActionId ?: "",
                    code,
                    msg,
                    params,
                )
            }
        }
    }

    /**
     * Converts the button's ads to a string of the form {"adList":[...]}. Gson serializes the
     * list, org.json parses it back, and each element is read as an object, so two ads give an
     * array of two objects.
     */
    fun buildAdListJson(gameButton: GameButton?): String {
        // Stays empty for a null button, a null or empty adList, or any exception, such as an
        // element that is not a JSON object.
        var popupConfig = ""
        gameButton?.adList?.let {
            if (it.isNotEmpty()) {
                try {
                    val adListJson = GsonProvider.gson.toJson(it)
                    val jsonObject = JSONObject()
                    val jsonArray = JSONArray(adListJson)
                    val adListArray = ArrayList<JSONObject>()
                    for (i in 0 until jsonArray.length()) {
                        adListArray.add(jsonArray.getJSONObject(i))
                    }
                    jsonObject.put("adList", JSONArray(adListArray))
                    LogHelper.d(logTag, "deliverPopupConfig=$jsonObject")
                    popupConfig = jsonObject.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return popupConfig
    }
}

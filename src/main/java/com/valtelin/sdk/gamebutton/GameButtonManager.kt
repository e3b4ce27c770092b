/*
 * Loads, stores and delivers in-game button configs for the current role, and recognises clicks on
 * those buttons. refreshGameButtonList posts player data from buildRequestBundle, and
 * RefreshButtonCallback hands the reply to setGameBtnConfig. That method merges any enrichment
 * button, parses the JSON with Gson, tags each button URL and stores the config in configMap under
 * the current roleId. Unless the source is FROM_SERVER_UPDATE, it then runs
 * notifyGameButtonCallback, which removes the config and passes it to the GAME_BUTTON callback.
 * Clicked URLs go through tryHandleUrl, which reports the click and tracks it. Both maps live in
 * this singleton and are emptied by LogoutReceiver.
 */
package com.valtelin.sdk.gamebutton

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import com.google.gson.reflect.TypeToken
import com.valtelin.sdk.event2.SDKEvent
import com.valtelin.sdk.callback.JsonCallback
import com.valtelin.sdk.callback.ResultCallback3
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.tca.model.RecordEvent
import com.valtelin.sdk.enrichment.EnrichmentManager
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.event.EventSubscriber
import com.valtelin.sdk.global.gamebtn.model.GameButtonConfig
import com.valtelin.sdk.global.gamebtn.model.GameButtonList
import com.valtelin.sdk.http.RequestSender
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.util.JsonUtil
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.json.TaskExecutor
import com.valtelin.sdk.eventrecord.RecordEventStore
import org.json.JSONArray
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.lang.reflect.Type
import java.net.URLDecoder
import java.util.regex.Pattern

object GameButtonManager {
    /**
     * setGameBtnConfig stores a config from this source without notifying; any other value, such
     * as FROM_DEFAULT, delivers it to the callback at once.
     */
    const val FROM_SERVER_UPDATE = 1
    const val FROM_DEFAULT = 2

    private const val TAG = "GameButtonMgrV2"
    private const val DATA_KEY = "data"
    private const val LIST_KEY = "list"
    private const val GAME_BUTTON_KEY = "gameButton"
    private const val GAME_BUTTON_TRACK_KEY = "game_button"
    private const val SDK_CALLBACK_ACTION = "sdk_callback"
    private const val OPEN_LINK_ACTION = "open_link"
    private const val POPUP_MARK = "popupMark"
    private const val POPUP_HOST = "cfriversdkpopup"
    const val REPORT_PARAM_KEY = "sdkBizReportParam"
    private const val BIZ_NAME = "cflaasglobalbiz"

    /**
     * Read by buildRequestBundle to attach recorded events for the role; while null, "buttonEvent"
     * is sent as an empty string.
     */
    private var recordService: RecordEventStore? = null
    /**
     * Keyed by roleId. notifyGameButtonCallback removes an entry when it delivers it, so each
     * stored config reaches the callback once.
     */
    private val configMap = mutableMapOf<String, GameButtonConfig>()
    /**
     * Unlike configMap, entries survive delivery; only clearConfigs removes them.
     */
    private val popupButtonMap = mutableMapOf<String, List<GameButtonList.GameButton>?>()

    /**
     * Runs on first access to the object, so logout and account-switch events are only observed
     * once something has touched the manager.
     */
    init {
        EventBus.register(LogoutReceiver("LOGOUT"))
        EventBus.register(LogoutReceiver("SWITCH_ACCOUNT"))
    }

    fun setEventRecordService(context: Context, eventRecordService: RecordEventStore) {
        this.recordService = eventRecordService
    }

    /**
     * With no roleId, or with a config already stored, delivery is tried now. Otherwise it is
     * retried after 3000 ms, so a config stored by setGameBtnConfig in that window is delivered
     * then; if none arrived, notifyGameButtonCallback only logs.
     */
    fun requestGameButtons() {
        if (StringUtils.isEmpty(UserInformation.getInstance().roleId)
            || configMap.containsKey(UserInformation.getInstance().roleId)
        ) {
            notifyGameButtonCallback()
        } else {
            TaskExecutor.getInstance().postDelayed(Runnable { notifyGameButtonCallback() }, 3000L)
        }
    }

    /**
     * Called by LogoutReceiver so a later role never receives buttons stored for a previous one.
     */
    fun clearConfigs() {
        configMap.clear()
        popupButtonMap.clear()
    }

    fun getPopupButtonMap(): Map<String, List<GameButtonList.GameButton>?> {
        return popupButtonMap
    }

    fun setGameBtnConfig(from: Int, gameBtnData: JSONObject?) {
        LogHelper.d(TAG, "setGameBtnConfig from=$from gameBtnData=$gameBtnData")
        // Shadowed so the enrichment-merged object, which may be newly created when the input is
        // null, can replace the argument.
        var gameBtnData = gameBtnData
        gameBtnData = appendEnrichmentButton(gameBtnData)
        if (gameBtnData == null) {
            return
        }
        // The object goes through a string into the Gson model. A null or invalid result drops the
        // update and leaves both maps unchanged.
        val buttonConfig = parseGameBtnConfig(gameBtnData.toString())
        if (buttonConfig == null || !buttonConfig.isValid) {
            return
        }
        rewriteButtonUrls(buttonConfig)
        // Replaces any earlier config for this role. The popup map below is written only when at
        // least one popup button exists, so an older popup list for the role otherwise stays.
        configMap[UserInformation.getInstance().roleId] = buttonConfig
        if (hasPopupButtons(buttonConfig)) {
            popupButtonMap[UserInformation.getInstance().roleId] =
                getPopupButtons(buttonConfig)
        }
        if (from != FROM_SERVER_UPDATE) {
            notifyGameButtonCallback()
        }
    }

    /**
     * Both markers may appear anywhere in the URL; rewriteButtonUrls adds them to every valid
     * button URL.
     */
    fun isGameButtonLink(url: String): Boolean {
        if (!StringUtils.isNotEmpty(url)) return false
        return url.contains(BIZ_NAME) && url.contains(GAME_BUTTON_KEY)
    }

    /**
     * A trailing "&" is appended so a final parameter also ends in the "&" the pattern requires.
     * Only letters and digits are captured. Example: "x?a=1&sdkBizReportParam=7" becomes
     * "…&sdkBizReportParam=7&"; the match splits on "=" into "&sdkBizReportParam" and "7&", and
     * removing "&" yields "7".
     */
    private fun extractQueryParam(url: String, paramName: String): String? {
        val s = "$url&"
        val pattern = "(\\?|&){1}#{0,1}$paramName=[a-zA-Z0-9]*(&{1})"
        val r = Pattern.compile(pattern)
        val m = r.matcher(s)
        if (m.find()) {
            val param = m.group(0)
            if (param != null) {
                val split = param.split("=".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray()
                val value = split[1]
                return value.replace("&", "")
            }
        }
        return null
    }

    /**
     * Builds the comma-joined id string for tracking. Ids 3 and 5 give "3,5," and deleteCharAt
     * then drops the trailing comma.
     */
    private fun joinButtonIds(buttonConfig: GameButtonConfig?): String? {
        if (buttonConfig == null) {
            return null
        }
        if (!buttonConfig.isDataValid) {
            return null
        }
        val builder = StringBuilder()
        for (gameButton in buttonConfig.data.list) {
            builder.append(gameButton.id).append(",")
        }
        builder.deleteCharAt(builder.length - 1)
        return builder.toString()
    }

    /**
     * When enrichment is open and supplies a button, it is appended to data.list. Missing "data"
     * or "list" nodes are created, and so is the root when gameBtnData is null. The passed object
     * is modified in place, not copied.
     */
    private fun appendEnrichmentButton(gameBtnData: JSONObject?): JSONObject? {
        if (!EnrichmentManager.getInstance().isOpen()) {
            return gameBtnData
        }
        val buttonJson = EnrichmentManager.getInstance().getButtonData() ?: return gameBtnData

        LogHelper.d(TAG, "Enrichment button data: $buttonJson")

        var baseData = gameBtnData
        try {
            // 将新的按钮对象添加到 baseData 的列表中
            val target = baseData ?: JSONObject()
            var data = target.optJSONObject(DATA_KEY)
            if (data == null) {
                data = JSONObject()
            }
            var list = data.optJSONArray(LIST_KEY)
            if (list == null) {
                list = JSONArray()
            }
            list.put(buttonJson)

            data.put(LIST_KEY, list)
            target.put(DATA_KEY, data)
            baseData = target
        } catch (e: Exception) {
            LogHelper.e(
                TAG,
                "Unexpected error when adding enrichment button: " + e.message,
                e
            )
        }

        // After an exception this is still the original argument, although target may already have
        // been partly changed.
        return baseData
    }

    // Drops the cached button configs when the account event reports status 1
    class LogoutReceiver(eventType: Any?) :
        EventSubscriber<SDKEvent>(null, eventType) {
        /**
         * Only status code 1 clears the configs; other codes for these event types are ignored.
         */
        override fun onReceive(event: SDKEvent) {
            if (event.code == 1) {
                clearConfigs()
            }
        }
    }

    /**
     * The click report carries the same player fields as a refresh, plus the button id under "id".
     */
    private fun handleButtonClick(context: Context, sdkBizID: String?) {
        val requestBundle = buildRequestBundle()
        requestBundle.putString("id", sdkBizID)
        reportGameButtonClick(context, requestBundle)
        trackButtonEvent(OPEN_LINK_ACTION, sdkBizID)
    }

    private fun rewriteButtonUrls(buttonConfig: GameButtonConfig?) {
        if (buttonConfig == null) {
            return
        }
        if (!buttonConfig.isDataValid) {
            return
        }
        // Buttons are changed in place, and invalid buttons keep their URL untagged. Because each
        // call appends again, the same config object should only pass through here once.
        for (gameButton in buttonConfig.data.list) {
            if (!gameButton.isValid) {
                continue
            }
            // These tags are what isGameButtonLink, extractReportParam and isPopupUrl look for
            // later. For example, button id 7 adds
            // "cflaasglobalbiz=gameButton&sdkBizReportParam=7", plus "&cfriversdkpopup=popupMark"
            // when its type is popup.
            val param = StringBuilder()
            param.append(BIZ_NAME)
                .append("=").append(GAME_BUTTON_KEY)
                .append("&")
                .append(REPORT_PARAM_KEY).append("=")
                .append(gameButton.id)
            if ("popup" == gameButton.getType()) {
                param.append("&").append(POPUP_HOST).append("=").append(POPUP_MARK)
            }
            val newUrl: String = appendQuery(gameButton.getUrl(), param.toString())
            gameButton.setUrl(newUrl)
        }
    }

    /**
     * Inserts the query before any fragment, choosing the separator from what the main part
     * already has. Examples: "h/p#top" gives "h/p?a=1#top", "h?x=1" gives "h?x=1&a=1", and "h?"
     * gives "h?a=1".
     */
    private fun appendQuery(originalUrl: String, queryParams: String): String {
        val hashIndex = originalUrl.indexOf('#')
        val mainPart: String
        val fragmentPart: String
        if (hashIndex >= 0) {
            mainPart = originalUrl.substring(0, hashIndex)
            fragmentPart = originalUrl.substring(hashIndex)
        } else {
            mainPart = originalUrl
            fragmentPart = ""
        }

        val separator = if (mainPart.endsWith("?") || mainPart.endsWith("&")) {
            ""
        } else {
            if (mainPart.contains("?")) "&" else "?"
        }

        val mainAppend = mainPart + separator + queryParams
        return mainAppend + fragmentPart
    }

    /**
     * Without a registered GAME_BUTTON callback, or without a valid config for the role, it logs
     * and returns. The config is kept in that case, so a later call can still deliver it.
     */
    private fun notifyGameButtonCallback() {
        val gameBtnCallback: ResultCallback3? = SDKCallbackInstance.getInstance().getCallbackOrDefault(
            SDKCallbackInstance.SDKCallbackType.GAME_BUTTON, null
        )
        if (gameBtnCallback == null) {
            LogHelper.w(TAG, "gameButtonCallback2Game gameBtnCallback is null!")
            return
        }
        if (!configMap.containsKey(UserInformation.getInstance().roleId)
            || !configMap[UserInformation.getInstance().roleId]!!.isValid
        ) {
            LogHelper.w(
                TAG,
                "gameButtonCallback2Game gameBtnConfig is invalid!$configMap"
            )
            return
        }
        // Removed before serialising, so an exception below also discards the config until
        // setGameBtnConfig stores a new one.
        val btnConfig = configMap.remove(UserInformation.getInstance().roleId)
        try {
            val type: Type = SingleButtonListToken().type
            val btnList = btnConfig?.data?.list?.map { it.toSingleGameButton() }

            val tree = GsonProvider.getGson().toJsonTree(btnList, type)
            val btnJsonArray = tree.asJsonArray
            val gameButtonMap = ArrayMap<String, String>(4)
            // The callback receives code 1 and a map whose "list" entry is a JSON array of
            // SingleGameButton objects. Tracking uses the removed config's ids after onResult
            // returns.
            gameButtonMap["list"] = btnJsonArray.toString()
            LogHelper.d(
                TAG,
                "gameButtonCallback2Game gameBtnList:$gameButtonMap"
            )
            gameBtnCallback.onResult(1, gameButtonMap)
            trackButtonEvent(SDK_CALLBACK_ACTION, joinButtonIds(btnConfig))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Decoding first turns encoded separators such as "%26" into "&" before matching. A malformed
     * escape returns null instead of throwing.
     */
    fun extractReportParam(url: String): String? {
        try {
            val decoded = URLDecoder.decode(url, "UTF-8")
            return extractQueryParam(decoded, REPORT_PARAM_KEY)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns true for any tagged link, even when no id can be extracted. In that case the click
     * report still goes out with a null id, and trackButtonEvent records nothing.
     */
    fun tryHandleUrl(context: Context, url: String): Boolean {
        if (isGameButtonLink(url)) {
            val buttonId = extractReportParam(url)
            handleButtonClick(context, buttonId)
            return true
        }
        return false
    }

    /**
     * With the default source, the stored result is delivered to the callback as soon as it
     * arrives.
     */
    fun refreshGameButtonList(context: Context, from: Int = FROM_DEFAULT) {
        val params = buildRequestBundle()
        val url = ApiEndpoints.INSTANCE.gameButtonListPath
        val callback: JsonCallback<JSONObject> = RefreshButtonCallback(from)
        RequestSender.getInstance().sendRequest(
            context, url,
            RequestEntity.obtain(params), callback
        )
    }

    /**
     * Matches the exact type "popup", the same value rewriteButtonUrls checks to add the popup
     * tag.
     */
    private fun getPopupButtons(gameBtnConfig: GameButtonConfig?): List<GameButtonList.GameButton>? {
        return gameBtnConfig?.data?.list
            ?.filter { it.type == "popup" }
    }

    private fun hasPopupButtons(gameBtnConfig: GameButtonConfig?): Boolean {
        return getPopupButtons(gameBtnConfig)?.isNotEmpty() == true
    }

    /**
     * A null result is ignored, and errors are only logged, so an existing config for the role
     * stays in place.
     */
    private class RefreshButtonCallback(private val from: Int) :
        JsonCallback<JSONObject> {
        override fun callbackSuccess(result: JSONObject?) {
            LogHelper.w(
                TAG,
                "refreshGameButtonList callbackSuccess result:" + StringUtils.safeToString(result)
            )
            if (result != null) {
                setGameBtnConfig(from, result)
            }
        }

        override fun callbackError(error: String) {
            LogHelper.e(TAG, "refreshGameButtonList error :$error")
        }
    }

    /**
     * The click report's reply is only logged; nothing about the buttons changes.
     */
    private class ReportClickCallback : JsonCallback<JSONObject> {
        override fun callbackSuccess(result: JSONObject?) {
            LogHelper.d(
                TAG,
                "reportGameButtonClick callbackSuccess result:" + StringUtils.safeToString(result)
            )
        }

        override fun callbackError(error: String) {
            LogHelper.e(TAG, "reportGameButtonClick error :$error")
        }
    }

    private fun reportGameButtonClick(context: Context, clickBundle: Bundle) {
        LogHelper.d(
            TAG,
            "reportGameButtonClick context=$context clickBundle=$clickBundle"
        )
        val url = ApiEndpoints.INSTANCE.gameButtonClickCallbackPath
        val callback: JsonCallback<JSONObject> = ReportClickCallback()
        RequestSender.getInstance().sendRequest(
            context, url,
            RequestEntity.obtain(clickBundle), callback
        )
    }

    /**
     * True for URLs carrying the popup tag added by rewriteButtonUrls, for example
     * "…&cfriversdkpopup=popupMark".
     */
    fun isPopupUrl(url: String?): Boolean {
        return StringUtils.isNotEmpty(url) && url!!.contains(
            POPUP_HOST
        ) && url.contains(
            POPUP_MARK
        )
    }

    /**
     * @param actionType open_link|sdk_callback
     * @param ids 按钮id,如有多个使用英文逗号连接
     */
    private fun trackButtonEvent(actionType: String, ids: String?) {
        // An empty or null id list means nothing is tracked, which covers a click whose id could
        // not be extracted.
        if (!StringUtils.isNotEmpty(actionType) || !StringUtils.isNotEmpty(ids)) {
            return
        }

        // Null user fields are sent as empty strings, so every attribute key is always present.
        val attributes: MutableMap<String, Any?> = ArrayMap(4)
        attributes.put("action_type", actionType)
        attributes.put("sdk_btn_id", ids)
        val serverId = UserInformation.getInstance().serverId
        attributes.put("serverId", serverId ?: "")
        val roleId = UserInformation.getInstance().roleId
        attributes.put("roleId", roleId ?: "")
        val roleName = UserInformation.getInstance().roleName
        attributes.put("roleName", roleName ?: "")
        val roleLevel = UserInformation.getInstance().roleLevel
        attributes.put("roleLevel", roleLevel ?: "")
        RiverDataMonitor.getInstance().trackEvent(
            "custom_sdk_func",
            GAME_BUTTON_TRACK_KEY, attributes
        )
    }

    /**
     * Parse failures are logged and give null, which setGameBtnConfig treats as no update.
     */
    private fun parseGameBtnConfig(buttonJson: String?): GameButtonConfig? {
        if (StringUtils.isEmpty(buttonJson)) {
            return null
        }
        var buttonConfig: GameButtonConfig? = null
        try {
            buttonConfig = GsonProvider.getGson().fromJson(buttonJson, GameButtonConfig::class.java)
        } catch (e: Exception) {
            LogHelper.w(TAG, "parseGameBtnConfig error!!")
        }
        return buttonConfig
    }

    /**
     * Shared by the refresh request and the click report, so both send the same player fields for
     * the current role.
     */
    private fun buildRequestBundle(): Bundle {
        val productId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val loginAccount = UserInformation.getInstance().loginAccount
        val userId = UserInformation.getInstance().userId
        val roleId = UserInformation.getInstance().roleId
        val serverId = UserInformation.getInstance().serverId
        val roleLevel = UserInformation.getInstance().roleLevel
        val roleName = UserInformation.getInstance().roleName
        val requestBundle: Bundle = Bundle(8)
        requestBundle.putString("gameId", productId)
        requestBundle.putString("loginAccount", loginAccount)
        requestBundle.putString("uid", userId)
        requestBundle.putString("roleId", roleId)
        requestBundle.putString("roleLevel", roleLevel)
        requestBundle.putString("serverId", serverId)
        requestBundle.putString("roleName", roleName)

        // Events are grouped by name, with a null name filed under "" and a null value stored as
        // "". For example, (open,a), (open,b) and (show,null) become
        // {"open":["a","b"],"show":[""]}. List order follows the set's iteration order.
        val set: Set<RecordEvent>? = recordService?.getEventsByKey(roleId)
        val btnEvents = mutableMapOf<String, MutableList<String>>()
        if (set != null && set.isNotEmpty()) {
            for (event in set) {
                if (btnEvents.containsKey(event.eventName.orEmpty())) {
                    val value = btnEvents[event.eventName.orEmpty()]
                    value?.add(if (event.eventValue != null) event.eventValue else "")
                } else {
                    btnEvents[event.eventName.orEmpty()] =
                        mutableListOf(if (event.eventValue != null) event.eventValue else "")
                }
            }
        }
        requestBundle.putString(
            "buttonEvent",
            if (!btnEvents.isEmpty()) JsonUtil.mapToJsonAny(btnEvents) else ""
        )
        return requestBundle
    }

    /**
     * Gives Gson the generic list type, so toJsonTree serialises every element as
     * SingleGameButton.
     */
    private class SingleButtonListToken : TypeToken<List<GameButtonList.SingleGameButton?>?>()
}

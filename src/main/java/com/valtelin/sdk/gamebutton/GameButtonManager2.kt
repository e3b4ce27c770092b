/*
 * Keeps game button configurations per role, turns them into tagged link buttons and hands them
 * once to the game's registered callback. A server response or local JSON goes through
 * updateConfig, which adds any enrichment button, parses it with Gson, appends tracking query
 * parameters to each button URL and stores the result under the current roleId.
 * callbackGBListToGame then takes that stored config out of the map and delivers it as a JSON
 * list, so each stored config reaches the game at most once. Clicked URLs that carry the appended
 * tags go through handleGameButtonUrl, which reports the click to the server and records an
 * analytics event. Logout and account-switch events clear both per-role maps.
 */
package com.valtelin.sdk.gamebutton

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import com.google.gson.reflect.TypeToken
import com.valtelin.sdk.callback.SimpleCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.core.callback.SDKCallbackInstance
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.enrichment.EnrichmentManager
import com.valtelin.sdk.event2.SDKEvent
import com.valtelin.sdk.event.EventBus
import com.valtelin.sdk.event.EventSubscriber
import com.valtelin.sdk.eventrecord.BaseEventRecordService
import com.valtelin.sdk.eventrecord.RecordEventStore
import com.valtelin.sdk.global.gamebtn.model.GameButtonConfig
import com.valtelin.sdk.global.gamebtn.model.GameButtonList.GameButton
import com.valtelin.sdk.global.gamebtn.model.GameButtonList.SingleGameButton
import com.valtelin.sdk.http2.DoRequestUtil
import com.valtelin.sdk.util.ExecutorManager
import com.valtelin.sdk.util.GsonProvider
import com.valtelin.sdk.util.JsonUtil
import com.valtelin.sdk.util.StringUtils
import org.json.JSONArray
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.util.regex.Pattern

object GameButtonManager2 {
    /**
     * FROM_LOCAL stores a config without calling the game back; any other value, such as
     * DEFAULT_FROM, also delivers the list right away.
     */
    const val FROM_LOCAL = 1
    const val DEFAULT_FROM = 2

    private const val TAG = "GameButtonMgrV2"

    private const val DATA_KEY = "data"
    private const val LIST_KEY = "list"

    const val BIZ_REPORT_PARAM = "sdkBizReportParam"
    private const val GAME_BUTTON_TYPE = "gameButton"
    private const val GAME_BUTTON_EVENT = "game_button"

    private val BIZ_CODE = "cflaasglobalbiz"
    private const val POPUP_PARAM = "cfriversdkpopup"
    private const val POPUP_MARK = "popupMark"
    private const val SDK_CALLBACK_ACTION = "sdk_callback"
    private const val OPEN_LINK_ACTION = "open_link"

    /**
     * Keyed by roleId. An entry means a config was received but not yet delivered, because
     * callbackGBListToGame removes the entry when it hands the config to the game.
     */
    private val sGameBtnConfigMap: MutableMap<String, GameButtonConfig> = mutableMapOf()
    /**
     * Popup-type buttons per roleId. Unlike the config map, these entries stay until clearCache
     * and are exposed through getRoleButtonLists.
     */
    private val sGameButtonMap: MutableMap<String, MutableList<GameButton>?> = mutableMapOf()

    /**
     * Stays null until setEventRecordService is called; while it is null, buildRequestBundle sends
     * an empty buttonEvent.
     */
    private var eventRecordStore: BaseEventRecordService? = null

    /**
     * Runs once, when the object is first used, so cache clearing only starts after the first
     * access to this manager.
     */
    init {
        EventBus.register(LogoutSwitchListener("LOGOUT"))
        EventBus.register(LogoutSwitchListener("SWITCH_ACCOUNT"))
    }

    /**
     * The cast throws ClassCastException if the store is not a BaseEventRecordService.
     */
    fun setEventRecordService(context: Context, eventRecordService: RecordEventStore){
        eventRecordStore = eventRecordService as BaseEventRecordService
    }


    /**
     * Listens for one event type each ("LOGOUT" or "SWITCH_ACCOUNT") and drops all cached configs
     * and popup lists only when the event code is 1.
     */
    internal class LogoutSwitchListener(eventType: Any) :
        EventSubscriber<SDKEvent>(eventType = eventType) {

        override fun onReceive(event: SDKEvent) {
            if (event.code == 1) {
                clearCache()
            }
        }

    }

    /**
     * With a non-empty roleId and no stored config, it waits 3000 ms on the main thread so a
     * pending request can fill the map, then tries once. If the config is still missing, the
     * callback only logs a warning. Otherwise it delivers at once, including when roleId is empty.
     */
    fun scheduleGameButtonCallback() {
        var roleId = UserInformation.getInstance().roleId
        if(!StringUtils.isEmpty(roleId) && !sGameBtnConfigMap.containsKey(roleId)) {
            //要预加载按钮，并且没有获取过按钮
            ExecutorManager.getInstance()
                .runDelayedOnMainThread({
                    job()
                }, 3000)
        }else{
            callbackGBListToGame()
        }
    }

    fun clearCache() {
        sGameBtnConfigMap.clear()
        sGameButtonMap.clear()
    }

    /**
     * Returns the live map, not a copy, so callers see later updates and clearCache.
     */
    fun getRoleButtonLists(): MutableMap<String, MutableList<GameButton>?> {
        return sGameButtonMap
    }

    /**
     * Configs that fail to parse or are not isValid are dropped without changing the stored state.
     */
    fun updateConfig(from: Int, rawGameBtnData: JSONObject?){
        LogHelper.d(TAG, "setGameBtnConfig from=$from gameBtnData=$rawGameBtnData")

        // The method exits only when the raw data is null and no enrichment button was added.
        val gameBtnData = appendEnrichmentButton(rawGameBtnData) ?: return
        val gameBtnConfig = parseConfig(gameBtnData.toString())
        if (gameBtnConfig != null && gameBtnConfig.isValid) {

            appendSdkParams(gameBtnConfig)
            //用最新的sGameBtnConfig更新过期的
            sGameBtnConfigMap[UserInformation.getInstance().roleId] = gameBtnConfig

            // Without popup buttons, the role's previous popup list is left in place rather than
            // cleared.
            if (hasPopupButtons(gameBtnConfig)) {
                sGameButtonMap[UserInformation.getInstance().roleId] = getPopupButtons(gameBtnConfig)
            }
            // The map entry is written before this point, so a FROM_LOCAL config can still be
            // delivered later by scheduleGameButtonCallback.
            if (from != FROM_LOCAL) {
                callbackGBListToGame()
            }
        }
    }

    private fun isGameButtonUrl(url: String): Boolean {
        return StringUtils.isNotEmpty(url) && url.contains(BIZ_CODE) && url.contains(GAME_BUTTON_TYPE)
    }


    /**
     * Returns null when the config has no data or list, and an empty list when no button has type
     * "popup".
     */
    private fun getPopupButtons(gameBtnConfig: GameButtonConfig): MutableList<GameButton>? {
        gameBtnConfig.data?.list?.let {
            return it.filter { button ->
                button.type == "popup"
            }.toMutableList()
        }
        return null
    }

    private fun hasPopupButtons(gameBtnConfig: GameButtonConfig): Boolean {
        gameBtnConfig.data?.list?.let {
            val popupButtons = it.filter { button ->
                button.type == "popup"
            }
            return popupButtons.isNotEmpty()
        }
        return false
    }


    /**
     * 生成当前的按钮id group，用于上报
     */
    private fun buildButtonIds(buttonConfig: GameButtonConfig?): String? {
        // Builds the comma-joined ids used in the sdk_callback analytics event, so ids 3 and 5
        // give "3,5". deleteCharAt drops the trailing comma.
        if (buttonConfig == null || !buttonConfig.isDataValid) {
            return null
        }

        val sb = StringBuilder()
        for (button in buttonConfig.data.list) {
            sb.append(button.id).append(",")
        }
        sb.deleteCharAt(sb.length - 1)

        return sb.toString()
    }

    /**
     * When enrichment is open and has button data, appends that object to data.list, creating data
     * and list if they are missing. The input object is changed in place. If the input is null,
     * the result holds only the enrichment button. Any exception leaves the original reference as
     * the result.
     */
    private fun appendEnrichmentButton(gameBtnData: JSONObject?): JSONObject? {
        val enrichManager = EnrichmentManager.getInstance()
        if (enrichManager.isOpen().not()) {
            return gameBtnData
        }

        val buttonEnrichObject = enrichManager.getButtonData()
        if (buttonEnrichObject == null) {
            return gameBtnData
        }
        LogHelper.d(TAG, "Enrichment button data: $buttonEnrichObject")

        // 在原始的gameBtnData中增加buttonEnrichObject，找到或创建data和list字段
        var result = gameBtnData // 默认返回原始数据
        
        try {
            // optJSONObject and optJSONArray also return null when the field has another type, and
            // a fresh object then replaces it.
            val mutableGameBtnData = gameBtnData ?: JSONObject()
            val dataObject = mutableGameBtnData.optJSONObject("data") ?: JSONObject()
            val listArray = dataObject.optJSONArray("list") ?: JSONArray()
            
            // 将buttonEnrichObject添加到list数组中
            listArray.put(buttonEnrichObject)
            
            // 将list放回data中  
            dataObject.put("list", listArray)
            
            // 将data放回原始JSONObject中
            mutableGameBtnData.put("data", dataObject)
            result = mutableGameBtnData
        } catch (e: Exception) {
            LogHelper.e(TAG, "Unexpected error when adding enrichment button: ${e.message}", e)
        }
        
        return result
    }

    /**
     * 打开游戏按钮链接
     */
    private fun openGameButtonLink(context: Context, sdkBizID: String?) {
        // Sends the shared role and user fields plus the button id from the URL, then logs an
        // open_link analytics event.
        val openGBClickBundle =  buildRequestBundle()
        openGBClickBundle.apply {
            putString("id", sdkBizID)
        }

        reportGameButtonClick(context, openGBClickBundle)

        trackButtonEvent(OPEN_LINK_ACTION, sdkBizID)
    }

    /**
     * Skips tracking when either value is empty, for example when no id could be extracted from a
     * clicked URL.
     */
    private fun trackButtonEvent(actionType: String?, ids: String?) {
        if (StringUtils.isNotEmpty(actionType) && StringUtils.isNotEmpty(ids)) {
            val eventParams = ArrayMap<String, Any?>(4).apply {
                put("action_type", actionType)
                put("sdk_btn_id", ids)
            }
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", GAME_BUTTON_EVENT, eventParams)
        }
    }

    /**
     * Tags each valid button URL so that isGameButtonUrl, isPopupUrl and getBizReportParam can
     * later recognise it. Buttons that fail isValid keep their URL unchanged.
     */
    private fun appendSdkParams(gameBtnConfig: GameButtonConfig?) {
        if (gameBtnConfig == null || !gameBtnConfig.isDataValid) {
            return
        }
        for (button in gameBtnConfig.data.list) {
            if (!button.isValid) {
                continue
            }
            // Example: "page?a=1" with id 7 becomes
            // "page?a=1&cflaasglobalbiz=gameButton&sdkBizReportParam=7", and popup buttons also
            // get "&cfriversdkpopup=popupMark".
            val sb = StringBuilder(button.url)
            if (button.url.contains("?")) {
                sb.append("&")
            } else {
                sb.append("?")
            }
            sb.append(BIZ_CODE).append("=").append(GAME_BUTTON_TYPE)
                .append("&").append(BIZ_REPORT_PARAM).append("=").append(button.id)

            if ("popup" == button.type) {
                sb.append("&").append(POPUP_PARAM).append("=").append(POPUP_MARK)
            }
            button.url = sb.toString()
        }
    }

    /**
     * Without a registered GAME_BUTTON callback nothing is removed, and the stored config waits
     * for a later call.
     */
    private fun callbackGBListToGame() {
        val sdkCallback = SDKCallbackInstance.getInstance()
        val cb = sdkCallback.getCallbackOrDefault(
            SDKCallbackInstance.SDKCallbackType.GAME_BUTTON, null)
        cb?.let {
            val roleId = UserInformation.getInstance().roleId
            val curGameBtn =
                if((sGameBtnConfigMap.containsKey(roleId))) {
                    sGameBtnConfigMap[roleId]
                }else{
                    null
                }
            // A missing or invalid config returns here and leaves the map unchanged.
            if (curGameBtn == null || !curGameBtn.isValid) {
                LogHelper.w(TAG, "gameButtonCallback2Game gameBtnConfig is invalid!$sGameBtnConfigMap")
                return
            }
            // The entry is removed before serialization, so if the conversion below throws, that
            // config is not delivered on later calls.
            val removedGBConfig = sGameBtnConfigMap.remove(roleId)

            try {
                val listGameButtonType = object :
                TypeToken<List<SingleGameButton>>() {}.type

                val gameBtnList = removedGBConfig?.data?.list?.map {
                    it.toSingleGameButton()
                }

                val gameBtnJsonArray = GsonProvider.getGson().toJsonTree(gameBtnList, listGameButtonType).asJsonArray

                val gameButtonMap = ArrayMap<String, String>(4)
                // The game receives result code 1 and a map whose "list" value is the JSON array
                // string of SingleGameButton objects.
                gameButtonMap["list"] = gameBtnJsonArray.toString()
                LogHelper.d(TAG, "gameButtonCallback2Game gameBtnList:$gameButtonMap")
                it.onResult(1, gameButtonMap)
                trackButtonEvent(SDK_CALLBACK_ACTION, buildButtonIds(removedGBConfig))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } ?: run {
            LogHelper.w(TAG, "gameButtonCallback2Game gameBtnCallback is null!")
        }
    }

    /**
     * Finds name=value only when the value is alphanumeric and follows ? or &, optionally with #.
     * The "&" appended first lets the pattern match a parameter at the end of the URL.
     */
    private fun extractQueryParam(url: String, name: String): String? {
        var url:String = url
        url += "&"
        val pattern = Pattern.compile("(\\?|&){1}#{0,1}$name=[a-zA-Z0-9]*(&{1})")
        val matcher = pattern.matcher(url)
        if (matcher.find()) {
            // Example: "page?x=1&sdkBizReportParam=42" plus "&" matches "&sdkBizReportParam=42&",
            // which splits to "42&" and becomes "42".
            return matcher.group(0)?.split("=")?.get(1)?.replace("&", "")
        }
        return null
    }

    /**
     * Decodes percent-escapes first, so an encoded "%26" separator is matched as "&". Malformed
     * escapes make decode throw IllegalArgumentException, which yields null.
     */
    fun getBizReportParam(url: String): String? {
        return try {
            val decodedUrl: String = URLDecoder.decode(url, "UTF-8")
            extractQueryParam(decodedUrl, BIZ_REPORT_PARAM)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            null
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        }
    }

    /**
     * return isGameBtnCallback
     */
    fun handleGameButtonUrl(context: Context, url: String): Boolean {
        // The check is a plain substring test for both tags anywhere in the URL. A true result
        // means the click was reported here.
        if (isGameButtonUrl(url)) {
            // sdkBizReportParam事件
            openGameButtonLink(context, getBizReportParam(url))
            return true
        }
        return false
    }

    /**
     * On success the response goes to updateConfig with the given from. Errors are only logged, so
     * the stored config stays as it was.
     */
    fun requestGameButtonList(context: Context, from: Int= DEFAULT_FROM) {
        val params = buildRequestBundle()
        val url = ApiEndpoints.INSTANCE.gameButtonListPath
        DoRequestUtil.getInstance()
            .postRequest(context, url, RequestEntity.obtain(params), object : SimpleCallback<JSONObject> {
                override fun callbackError(error: String) {
                    LogHelper.e(TAG, "refreshGameButtonList error :$error")
                }

                override fun callbackSuccess(result: JSONObject?) {
                    LogHelper.w(TAG, "refreshGameButtonList callbackSuccess result:" + StringUtils.jsonToString(result))
                    if (result != null) {
                        updateConfig(from, result)
                    }
                }
            })
    }

    /**
     * The server response is only logged, and failures are not retried.
     */
    private fun reportGameButtonClick(context: Context, clickBundle: Bundle){
        LogHelper.d(TAG, "reportGameButtonClick context=$context clickBundle=$clickBundle")
        val url = ApiEndpoints.INSTANCE.gameButtonClickCallbackPath
        DoRequestUtil.getInstance()
            .postRequest(context, url, RequestEntity.obtain(clickBundle), object : SimpleCallback<JSONObject> {
                override fun callbackError(error: String) {
                    LogHelper.e(TAG, "reportGameButtonClick error :$error")
                }

                override fun callbackSuccess(result: JSONObject?) {
                    LogHelper.d(TAG, "reportGameButtonClick callbackSuccess result:" + StringUtils.jsonToString(result))
                }
            })
    }

    /**
     * Runs after the delay in scheduleGameButtonCallback, so it reads whatever config is stored
     * for the role at that moment.
     */
    private fun job() {
        callbackGBListToGame()
    }

    /**
     * Returns null for empty input or any Gson failure, and updateConfig treats both the same as
     * an invalid config.
     */
    private fun parseConfig(configJsonStr: String?): GameButtonConfig? {
        if (StringUtils.isEmpty(configJsonStr)) {
            return null
        }
        var result: GameButtonConfig? = null
        try {
            result = GsonProvider.getGson().fromJson(configJsonStr, GameButtonConfig::class.java)
        } catch (e: Exception) {
            LogHelper.w(TAG, "parseGameBtnConfig error!!")
        }
        return result
    }

    /**
     * Matches URLs that appendSdkParams tagged for buttons of type "popup".
     */
    fun isPopupUrl(url: String): Boolean {
        return StringUtils.isNotEmpty(url) && url.contains(POPUP_PARAM) && url.contains(POPUP_MARK)
    }

    /**
     * Builds the request fields shared by the list request and the click report. The user fields
     * are read from UserInformation at call time, and recorded events for the current roleId go
     * into buttonEvent.
     */
    private fun buildRequestBundle(): Bundle {
        val configMap = SDKInformation.getInstance().configMap
        val gameId = configMap.getStringData("PRODUCTID")
        val loginAccount = UserInformation.getInstance().loginAccount
        val uid = UserInformation.getInstance().userId
        val roleId = UserInformation.getInstance().roleId
        val serverId = UserInformation.getInstance().serverId
        val roleLevel = UserInformation.getInstance().roleLevel
        val roleName = UserInformation.getInstance().roleName

        val bundle = Bundle(8).apply {
            putString("gameId", gameId)
            putString("loginAccount", loginAccount)
            putString("uid", uid)
            putString("roleId", roleId)
            putString("roleLevel", roleLevel)
            putString("serverId", serverId)
            putString("roleName", roleName)
        }

        // 从eventRecordStore获取按钮事件并添加到buttonEvent字段
        val buttonEvents = eventRecordStore?.getEventsByKey(roleId)
        
        // 将Set<RecordEvent>转换为Map<String, List<String>>：eventName -> [eventValue]
        val buttonEventMap = mutableMapOf<String, MutableList<String>>()
        
        // Events are grouped by name, and null names or values become "". Example: (level,5),
        // (level,6) and (buy,x) give level → [5, 6] and buy → [x], which is then serialized by
        // JsonUtil.
        if (!buttonEvents.isNullOrEmpty()){
            for (event in buttonEvents){
                val eventName = event.eventName ?: ""
                val eventValue = event.eventValue ?: ""
                
                if (buttonEventMap.containsKey(eventName)) {
                    buttonEventMap[eventName]?.add(eventValue)
                } else {
                    buttonEventMap[eventName] = mutableListOf(eventValue)
                }
            }
        }
        
        // An empty string is sent, rather than an empty JSON object, when there are no recorded
        // events or no store.
        val buttonEventJson = if (buttonEventMap.isNotEmpty()) {
            JsonUtil.genericMapToJson(buttonEventMap)
        } else {
            ""
        }
        
        bundle.putString("buttonEvent", buttonEventJson)
        return bundle
    }

}

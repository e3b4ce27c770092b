/*
 * Fetches signed cloud configuration from a server, checks its signature, hands the values to
 * registered listeners and caches a flat copy in a preference store for later reads. The two entry
 * points differ only in how they send the request. `init` posts to each URL in turn inside a
 * coroutine on the main dispatcher. `initWithUrl` queues one request with retries through
 * `NetRequestManager` and gets the reply in `CloudSettingsCallback`. Both paths end in
 * `handleCloudSettings`, which verifies the payload, calls `dispatchData`, then writes the extras
 * built by the three `put*Extras` methods to `PREFS`, which the getters read back. Listeners must
 * be registered before a reply arrives, because `dispatchData` only notifies the entries present
 * at that moment and nothing is replayed.
 */
package com.valtelin.sdk.cloudsettings

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import com.valtelin.sdk.callback.SimpleCallback
import com.valtelin.sdk.callback2.DataCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.config3.PreferenceStore
import com.valtelin.sdk.core.cloudsettings.LAASGlobalSettings
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils
import com.valtelin.sdk.core.net.CoroutineNetRequestUtils.CoroutineNetException
import com.valtelin.sdk.crypto.ParamSigner
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.http2.NetRequestManager
import com.valtelin.sdk.http2.NetRequestMessage
import com.valtelin.sdk.settings2.CloudSettings
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.JsonUtil
import com.valtelin.sdk.util.StringUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * 云端配置管理类
 *
 */
object CloudSettingsManager {

    private const val TAG = "SDKCloudSettingsMgr"

    /**
     * Holds the flattened settings written by `handleCloudSettings`. Every getter reads from it,
     * so each key name written in a `put*Extras` method must match the name its getter reads,
     * letter for letter. Before any verified reply has been stored, the getters fall back to their
     * defaults.
     */
    private val PREFS: PreferenceStore = CloudSettings()
    /**
     * Maps a listener key to one callback. There are three key forms. The literal "ALL_DATA"
     * receives a parsed `LAASGlobalSettings`. A key without a comma receives that single field as
     * a String. A sorted, comma-joined key receives a `LinkedHashMap` of those fields. Each key
     * holds one callback, so a later registration replaces the earlier one.
     */
    private val mListeners = ArrayMap<String, DataCallback<Any>>()


    /**
     * 处理获取到的云配置数据
     *
     * @param dataJson 云配置json
     */
    private fun dispatchData(dataJson: JSONObject) {
        try {
            // Every entry is served from the same `dataJson`. `optString` turns a missing or null
            // field into "", so a listener for an absent key is still called, with an empty value.
            if (mListeners.isNotEmpty()) {
                for (key in mListeners.keys) {
                    if (key == "ALL_DATA") {
                        // Builds a fresh `LAASGlobalSettings` for each dispatch. `parseSettings`
                        // returns null only for a null argument, and `dataJson` here is non-null.
                        val settings = parseSettings(dataJson)
                        if (settings != null) {
                            mListeners[key]?.onDataReceived(settings)
                        }
                    } else {
                        if (!key.contains(",")) { //单个
                            val datas: String = dataJson.optString(key, "")
                            mListeners[key]?.onDataReceived(datas)
                        } else { //多个
                            // The map follows the order of the stored key, which `addKeysListener`
                            // sorted. Example: registering ["zone","area"] stores "area,zone".
                            // With data {"area":"1"}, the listener gets {area=1, zone=""} in that
                            // order.
                            val keys = key.split(",")
                            val map: MutableMap<String, String> = LinkedHashMap()
                            // This loop variable shadows the outer `key`. After the loop ends,
                            // `key` again means the joined listener key, so the lookup below finds
                            // the right entry.
                            for (key in keys) {
                                map.put(key, dataJson.optString(key, ""))
                            }
                            mListeners[key]?.onDataReceived(map)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // The try wraps the whole loop, so an exception from one listener skips every listener
            // after it in this pass.
            LogHelper.e(
                TAG,
                "handle data received error: " + e.message
            )
        }
    }

    /**
     * 存储Bundle数据
     *
     * @param sdkData 云配置数据Json
     * @param extras  Bundle存储容器
     */
    private fun putTwitterExtras(sdkData: JSONObject?, extras: Bundle) {
        // Defaults are used when a field is missing: key and secret "", share type 0, login type
        // "1". These values are stored under the TWITTER_* names that `getTwitterConfig` reads
        // back.
        if (sdkData != null) {
            val twitterConsumerKey = sdkData.optString("twConsumerKey", "")
            val twitterConsumerSecret = sdkData.optString("twConsumerSecret", "")
            val twitterShareBySystem = sdkData.optInt("isTwitterShareBySystem", 0)
            val twLoginType =
                sdkData.optString("twLoginType", "1")
            extras.putString("TWITTER_CONSUMER_KEY", twitterConsumerKey)
            extras.putString("TWITTER_CONSUMER_SECRET", twitterConsumerSecret)
            extras.putString("TWITTER_LOGIN_TYPE", twLoginType)
            extras.putInt("TWITTER_SHARE_TYPE", twitterShareBySystem)
        }
    }

    /**
     * 初始化
     *
     * @param urlList 配置地址列表
     */
    fun init(context: Context, urlList: List<String>?) {
        // A null or empty list only logs. No request is made and no listener or cache is touched.
        if (urlList.isNullOrEmpty()) {
            LogHelper.e(TAG, "init urlList is empty")
            return
        }
        LogHelper.i(TAG, "init urlList = $urlList")
        // Hosts are tried in list order. The loop moves on only when `requestServer` returns null,
        // meaning a `CoroutineNetException` or no response. Any parsed reply, successful or not,
        // ends the loop at the break. Example: with [A, B], A throws, so B is tried; B answers
        // {"result":0,"msg":"x"}, so "init fail" is logged and no further host is tried.
        GlobalScope.launch(Dispatchers.Main) {
            for (host in urlList) {
                // Parameters are rebuilt for each host, so every attempt carries a fresh timestamp
                // and signature.
                val reqText = prepareRequestParams()
                val entity = RequestEntity.obtain(reqText)
                val jsonObject = requestServer(host, entity)//数据
                if (jsonObject != null) {
                    // Only 1 counts as success. A missing "result" reads as 0 through `optInt` and
                    // goes to the failure branch.
                    val resultState = jsonObject.optInt("result")
                    if (resultState == 1) {
                        LogHelper.i(TAG, "init success!")
                        try {
                            // The secret key is read again at response time. Exceptions from
                            // parsing or verification are caught and only logged here, so a bad
                            // payload leaves the listeners and the cache as they were.
                            handleCloudSettings(
                                context, jsonObject,
                                SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
                            )
                        } catch (e: Exception) {
                            LogHelper.e(TAG, "handleCloudSettings error: " + e.message)
                        }
                    } else {
                        LogHelper.w(
                            TAG,
                            "init fail msg = " + jsonObject.optString("msg")
                        )
                    }
                    break
                }
            }
        }

    }

    /**
     * Builds the signed request body used by `init`. `initWithUrl` builds the same fields inline,
     * so any change to the signing scheme must be made in both places.
     */
    private fun prepareRequestParams(): Bundle {
        val timeStamp =
            CommonUtils.currentTimestamp()
        val gameCode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val keyHash = SDKInformation.getInstance().clientKeyHash
        // The four parts are concatenated with no separators, in this exact order, and the order
        // is part of the signature. Example: secretKey "k", keyHash "h", gameCode "g" and
        // timeStamp "100" give "khg100", which `SignUtil.sign` then hashes.
        val checkStr = secretKey + keyHash + gameCode + timeStamp
        val paramSign = SignUtil.sign(checkStr)
        val params = Bundle(5)
        // `gameId` is sent with the request but is not part of the signed string.
        params.putString("gameId", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
        params.putString("gameCode", gameCode)
        params.putString("timeStamp", timeStamp)
        params.putString("sign", paramSign)

        return params
    }


    /**
     * 初始化
     *
     * @param url 自定义地址
     */
    fun initWithUrl(context: Context, url: String) {
        LogHelper.d(
            TAG,
            "init context=$context url=$url"
        )

        // Same parameters and signature as `prepareRequestParams`, repeated inline.
        val timeStamp =
            CommonUtils.currentTimestamp()
        val gameCode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val keyHash = SDKInformation.getInstance().clientKeyHash
        val checkStr = secretKey + keyHash + gameCode + timeStamp
        val paramSign = SignUtil.sign(checkStr)
        val params = Bundle(5)
        params.putString("gameId", SDKInformation.getInstance().configMap.getStringData("PRODUCTID"))
        params.putString("gameCode", gameCode)
        params.putString("timeStamp", timeStamp)
        params.putString("sign", paramSign)

        val netRequestManager = NetRequestManager.getInstance()
        val netRequestMessage = NetRequestMessage.obtain()

        netRequestMessage.setContext(context)
        // The retry count and the request method value are passed unchanged to
        // `NetRequestMessage`, which acts on them.
        netRequestMessage.setMaxRetryTimes(3)
        netRequestMessage.setUrl(url)
        netRequestMessage.setRequestParams(RequestEntity.obtain(params))
        netRequestMessage.setRequestMethod(4)
        // The secret key read here, at request time, is captured in the callback and later used to
        // verify the response. `init`, by contrast, reads the key again when the response arrives.
        netRequestMessage.setCallback(
            CloudSettingsCallback(
                context,
                secretKey
            )
        )
        // Returns as soon as the request is queued. The outcome arrives later through
        // `CloudSettingsCallback`.
        netRequestManager.enqueueRequest(netRequestMessage)
    }

    /**
     * Reply handler for `initWithUrl`. Network errors are only logged. A reply with result 1 goes
     * on to `handleCloudSettings`; any other reply is logged as a failure.
     */
    class CloudSettingsCallback(private val context: Context, private val secretKey: String) :
        SimpleCallback<JSONObject> {

        override fun callbackError(msg: String) {
            LogHelper.w(TAG, "init net error msg = $msg")
        }

        override fun callbackSuccess(response: JSONObject?) {
            // `resultState` is an `Int?` and is null when the response is null. Null never equals
            // 1, so a null response takes the else branch and logs "init fail msg = null".
            val resultState = response?.optInt("result")
            if (response != null && resultState == 1) {
                LogHelper.i(TAG, "init success!")
                // Unlike the `init` path, this call has no try/catch, so a parse or verification
                // exception passes to whatever invoked `callbackSuccess`.
                handleCloudSettings(context, response, secretKey)
            } else {
                LogHelper.w(
                    TAG,
                    "init fail msg = " + response?.optString("msg")
                )
            }
        }
    }


    /**
     * "data" is expected to hold a JSON string that is parsed a second time below. `getString`
     * throws when "data" is absent, and an empty value returns early without changing anything.
     */
    private fun handleCloudSettings(context: Context, body: JSONObject, secretKey: String) {
        val dataJson = body.getString("data")
        if (dataJson.isNullOrEmpty()) {
            LogHelper.w(TAG, "handleCloudSettings init data is null")
            return
        }
        val sdkDataJson = JSONObject(dataJson)
        //验证通过才缓存
        if (!verifySign(sdkDataJson, secretKey)) {
            LogHelper.w(
                TAG,
                "handleCloudSettings dataJson is invalid!"
            )
            // Data that fails verification is neither dispatched nor cached, so listeners and
            // `PREFS` keep their previous state.
            return
        }
       // Listeners are notified before the cache is written. A listener that calls
       // `getCachedSettings` inside its callback therefore still sees the values from the previous
       // fetch.
       dispatchData(sdkDataJson)
        // A new Bundle is built on each verified reply, and all three `put*Extras` methods add to
        // it before it is stored in one call.
        val extras = Bundle()
        //缓存数据列表
        putTwitterExtras(sdkDataJson, extras)
        putFacebookExtras(sdkDataJson, extras)
        putSettingsExtras(sdkDataJson, extras)
        PREFS.setBundle(context, extras)
    }

    /**
     * 校验签名是否合法
     *
     * @param sdkData 请求中的 data
     * @return true=验证通过
     */
    private fun verifySign(sdkData: JSONObject?, secretKey: String): Boolean {
        // Verification turns the whole payload into a map, removes "_sign", signs the remaining
        // fields with `ParamSigner` using "&" plus the secret key, hashes that result with
        // `SignUtil.sign`, and compares it to the removed value. Any field the server adds is
        // therefore covered automatically. Example: {"a":"1","_sign":"s"} gives the map {a=1},
        // which is signed and compared with "s".
        if (sdkData != null) {
            val requestSign = sdkData.optString("_sign")
            StringUtils.requireNotEmpty(requestSign)
        }
        val paramsMap = JsonUtil.jsonStringToMap(sdkData.toString())
        // Taking "_sign" out of the map keeps the signature from covering itself. The removed
        // value is the one compared at the end.
        val requestSign = paramsMap.remove("_sign")
        //计算签名
        val paramStr =
            ParamSigner.sign(HashMap(paramsMap), "&$secretKey")
        // The `ParamSigner` output goes through the same `SignUtil.sign` hash that signs outgoing
        // requests. Verification passes only when the two strings are equal.
        val localSign = SignUtil.sign(paramStr)
        //校验签名是否匹配

        return localSign == requestSign
    }

    /**
     * 存储Facebook配置
     *
     * @param sdkData 云配置数据Json
     * @param extras  Bundle存储容器
     */
    private fun putFacebookExtras(sdkData: JSONObject?, extras: Bundle) {
        // Only the login type is cached for this service, defaulting to "1". `getFacebookConfig`
        // reads it back.
        sdkData?.let {
            val fbLoginType =
                it.optString("fbLoginType", "1")
            extras.putString("FACEBOOK_LOGIN_TYPE", fbLoginType)
        }

    }

    /**
     * 解析云配置数据
     *
     * @param sdkData 原始data
     */
    private fun parseSettings(sdkData: JSONObject?): LAASGlobalSettings? {
        // Returns null only when `sdkData` is null. Missing fields become "" rather than null. The
        // three list fields become null when empty and are otherwise split on commas; for example
        // "a,b" gives [a, b]. `getCachedSettings` gives an empty list instead of null in the same
        // case.
        var settings: LAASGlobalSettings? = null
        if (sdkData != null) {
            val allowCloseLoginView =
                sdkData.optString("allowCloseLoginView", "")
            val showClose = sdkData.optString("showSDKLoginCloseBtn", "")
            val showSDKLogo = sdkData.optString("showSDKLogo", "")
            val showErrorDialog = sdkData.optString("showBillingErrorDialog", "")
            val openSdkUpdate = sdkData.optString("openSDKUpdate", "")
            val openWebPreload = sdkData.optString("openWebPreload", "")
            val userMode = sdkData.optString("userMode", "")
            val appLanguage = sdkData.optString("appLanguage", "")
            val thirdLoginList = sdkData.optString("thirdLoginList", "")
            val thirdShareList = sdkData.optString("thirdShareList", "")
            val phoneAreaCodeList = sdkData.optString("phoneAreaCodeList", "")
            val showKoreanPreLoginView = sdkData.optString("showKoreanPreLoginView", "")
            val showWelcomeDialog =
                sdkData.optString("showWelcomeDialog", "")
            val playPointsProductIds =
                sdkData.optString("playPointsProductIds", "")
            val giftCardProductIds = sdkData.optString("giftCardProductIds", "")
            val preRegisterProductId =
                sdkData.optString("preRegisterProductId", "")
            val koreanAgeLevel = sdkData.optString("koreanAgeLevel", "")
            val userCenterTag = sdkData.optString("userCenterTag", "")
            val brandSLD = sdkData.optString("brandSLD", "")
            val brandTLD = sdkData.optString("brandTLD", "")
            val blockNetReportUrlPathList =
                sdkData.optString("blockNetReportUrlPathList", "")
            val allowNetReportUrlPathList =
                sdkData.optString("allowNetReportUrlPathList", "")
            val showNotificationDialog =
                sdkData.optString("showNotificationDialog", "")
            val collectPPAction = sdkData.optString("collectPPAction", "")
            val sdkSecurityLevel = sdkData.optString("sdkSecurityLevel", "")
            val openProductCache = sdkData.optString("openProductCache", "")
            val productMemoCacheExpiredTime =
                sdkData.optString("productMemoCacheExpiredTime", "")
            val productFileCacheExpiredTime =
                sdkData.optString("productFileCacheExpiredTime", "")
            val sdkUseParamsEncrypt = sdkData.optString("sdkUseParamsEncrypt", "")
            val purchaseMode = sdkData.optString("purchaseMode", "")
            val iaaConfig = sdkData.optString("iaaConfig", "")
            val sdkFpConfig = sdkData.optString("sdkFpConfig", "")
            val httpsIPDirectTest = sdkData.optString("httpsIPDirectTest", "")
            val googleLoginLib = sdkData.optString("googleLoginLib", "")
            //网络耗时
            val sdkNetworkLatencyReport = sdkData.optString("sdkNetworkLatencyReport", "")
            val sdkNetworkLatencyStatistic = sdkData.optString("sdkNetworkLatencyStatistic", "")
            // 请求参数是否混淆
            val enableParamsObfuscation = sdkData.optString("enableParamsObfuscation", "")
            val enableThirdButton = sdkData.optString("sdkEnableThirdButton", "")
            val thirdButtonCacheTimeout = sdkData.optString("sdkThirdButtonCacheTimeout","")
            // Arguments are positional and must follow the `LAASGlobalSettings` constructor, which
            // differs from the read order above (for example brandTLD comes before brandSLD).
            // `getCachedSettings` passes the same order.
            settings = LAASGlobalSettings(
                allowCloseLoginView, showClose, showSDKLogo, showErrorDialog,
                openSdkUpdate, showNotificationDialog, openWebPreload, userMode, appLanguage,
                thirdLoginList.takeIf { it.isNotEmpty() }?.split(",")?.toMutableList(),
                thirdShareList.takeIf { it.isNotEmpty() }?.split(",")?.toMutableList(),
                phoneAreaCodeList.takeIf { it.isNotEmpty() }?.split(",")?.toMutableList(),
                showKoreanPreLoginView, showWelcomeDialog, playPointsProductIds, giftCardProductIds,
                preRegisterProductId, koreanAgeLevel, brandTLD, brandSLD, userCenterTag,
                blockNetReportUrlPathList, allowNetReportUrlPathList, collectPPAction,
                sdkSecurityLevel, purchaseMode, openProductCache,
                productMemoCacheExpiredTime, productFileCacheExpiredTime, sdkUseParamsEncrypt,
                iaaConfig, sdkFpConfig, httpsIPDirectTest, sdkNetworkLatencyReport,sdkNetworkLatencyStatistic, googleLoginLib,enableParamsObfuscation,enableThirdButton,thirdButtonCacheTimeout
            )
            // `requestEnvRisk` is set after construction rather than through the constructor,
            // matching `getCachedSettings`.
            settings.requestEnvRisk = sdkData.optString("sdkRequestEnvRisk", "")
        }
        return settings
    }

    /**
     * Token and app id are always returned empty here. An empty cached login type becomes "1"
     * before `toInt`, so any other cached value must be numeric or `toInt` throws
     * `NumberFormatException`.
     */
    fun getFacebookConfig(context: Context?): FacebookSettings {
        val fbToken = ""
        val fbAppId = ""
        var fbLoginType = PREFS.getString(context, "FACEBOOK_LOGIN_TYPE", "")
        if (fbLoginType.isEmpty()) {
            fbLoginType = "1"
        }
        return FacebookSettings(fbToken, fbAppId, fbLoginType.toInt())
    }

    /**
     * Direct read from `PREFS`. `getCachedSettings` uses it for every field.
     */
    fun getString(context: Context?, key: String, defaultValue: String): String {
        return PREFS.getString(context, key, defaultValue)
    }

    /**
     * 追加全部数据回调
     *
     * @param listener 数据回调
     */
    fun addSettingsListener(listener: DataCallback<LAASGlobalSettings>?) {
        // Stored under "ALL_DATA", so only one full-settings listener exists at a time. The
        // unchecked cast holds because `dispatchData` passes that key only a `LAASGlobalSettings`.
        // A null listener is ignored.
        if (listener != null) {
            mListeners["ALL_DATA"] = listener as DataCallback<Any>
        }
    }

    /**
     * 追加单个参数回调，如果有相同的key则覆盖前面的监听
     *
     * @param key      参数名
     * @param listener 数据回调
     */
    fun addKeyListener(key: String, listener: DataCallback<String>?) {
        // Replaces any listener already under the same key. A key containing a comma is treated by
        // `dispatchData` as a multi-key entry and delivers a Map, not a String. "ALL_DATA" would
        // share the full-settings slot.
        if (listener != null) {
            mListeners[key] = listener as DataCallback<Any>
        }
    }

    /**
     * Removes only the exact stored key. A multi-key listener must be removed through
     * `removeKeysListener`, which rebuilds the joined, sorted key.
     */
    fun removeKeyListener(key: String?) {
        if (key != null) {
            if (mListeners.containsKey(key)) {
                mListeners.remove(key)
            }
        }
    }

    /**
     * 追加多个参数回调，以Map形式回调
     *
     * @param keyArr   多个参数
     * @param listener 数据回调
     */
    fun addKeysListener(keyArr: Array<String>?, listener: DataCallback<out Map<String, String>>?) {
        // Empty names are dropped and the rest are sorted before joining, so the same set given in
        // any order maps to one entry. Example: ["b","","a"] gives "a,b". A single name such as
        // ["a"] gives "a", which has no comma, so the listener receives a String and shares the
        // slot used by `addKeyListener("a")`.
        if (listener != null) {
            if (keyArr != null && keyArr.isNotEmpty()) {
                val orders = keyArr.filter { it.isNotEmpty() }
                    .sorted()
                val key = orders.joinToString(",")
                mListeners[key] = listener as DataCallback<Any>
            }
        }
    }

    /**
     * Uses the same filter, sort and join as `addKeysListener`, so the key matches no matter what
     * order the names are given in.
     */
    fun removeKeysListener(keyArr: Array<String>?) {
        if (keyArr != null && keyArr.isNotEmpty()) {
            val orders = keyArr.filter { it.isNotEmpty() }
                .sorted()
            val key = orders.joinToString(",")
            mListeners.remove(key)
        }

    }

    /**
     * 存储云配置数据
     *
     * @param sdkData 云配置数据Json
     * @param extras  Bundle存储容器
     */
    private fun putSettingsExtras(sdkData: JSONObject?, extras: Bundle) {
        // Writes the fields that `parseSettings` reads under LAASGLOBAL_* names. List fields are
        // stored as raw comma strings and split only on read. A new setting needs matching changes
        // in `parseSettings`, here and in `getCachedSettings`.
        sdkData?.let {
            val allowCloseLoginView =
                it.optString("allowCloseLoginView", "")
            val showClose = it.optString("showSDKLoginCloseBtn", "")
            val showSDKLogo = it.optString("showSDKLogo", "")
            val openWebPreload = it.optString("openWebPreload", "")
            val sdkNetworkLatencyReport = it.optString("sdkNetworkLatencyReport", "")
            val sdkNetworkLatencyStatistic = it.optString("sdkNetworkLatencyStatistic", "")
            val showErrorDialog = it.optString("showBillingErrorDialog", "")
            val openSdkUpdate = it.optString("openSDKUpdate", "")
            val userMode = it.optString("userMode", "")
            val appLanguage = it.optString("appLanguage", "")
            val thirdLoginList = it.optString("thirdLoginList", "")
            val thirdShareList = it.optString("thirdShareList", "")
            val phoneAreaCodeList = it.optString("phoneAreaCodeList", "")
            val showKoreanPreLoginView = it.optString("showKoreanPreLoginView", "")
            val showWelcomeDialog = it.optString("showWelcomeDialog", "")
            val playPointsProductIds = it.optString("playPointsProductIds", "")
            val giftCardProductIds = it.optString("giftCardProductIds", "")
            val preRegisterProductId = it.optString("preRegisterProductId", "")
            val koreanAgeLevel = it.optString("koreanAgeLevel", "")
            val userCenterTag = it.optString("userCenterTag", "")
            val brandSLD = it.optString("brandSLD", "")
            val brandTLD = it.optString("brandTLD", "")
            val blockNetReportUrlPathList = it.optString("blockNetReportUrlPathList", "")
            val allowNetReportUrlPathList = it.optString("allowNetReportUrlPathList", "")
            val showNotificationDialog = it.optString("showNotificationDialog", "")
            val collectPPAction = it.optString("collectPPAction", "")
            val sdkSecurityLevel = it.optString("sdkSecurityLevel", "")
            val openProductCache = it.optString("openProductCache", "")
            val productMemoCacheExpiredTime =
                it.optString("productMemoCacheExpiredTime", "")
            val productFileCacheExpiredTime =
                it.optString("productFileCacheExpiredTime", "")
            val sdkUseParamsEncrypt = it.optString("sdkUseParamsEncrypt", "")
            val purchaseMode = it.optString("purchaseMode", "")
            val iaaConfig = it.optString("iaaConfig", "")
            val sdkFpConfig = it.optString("sdkFpConfig", "")
            val httpsIPDirectTest = it.optString("httpsIPDirectTest", "")
            val googleLoginLib = it.optString("googleLoginLib", "")
            val enableParamsObfuscation = it.optString("enableParamsObfuscation", "")
            val enableThirdButton = it.optString("sdkEnableThirdButton", "")
            val thirdButtonCacheTimeout = it.optString("sdkThirdButtonCacheTimeout","")
            extras.putString("LAASGLOBAL_ALLOW_CLOSE_LOGIN_VIEW", allowCloseLoginView)
            extras.putString("LAASGLOBAL_SHOW_SDK_LOGIN_CLOSE_BTN", showClose)
            extras.putString("LAASGLOBAL_SHOW_SDK_LOGO", showSDKLogo)
            extras.putString("LAASGLOBAL_SHOW_BILLING_ERROR_DIALOG", showErrorDialog)
            extras.putString("LAASGLOBAL_OPEN_SDK_UPDATE", openSdkUpdate)
            extras.putString("LAASGLOBAL_USER_MODE", userMode)
            extras.putString("LAASGLOBAL_APP_LANGUAGE", appLanguage)
            extras.putString("LAASGLOBAL_THIRD_LOGIN_LIST", thirdLoginList)
            extras.putString("LAASGLOBAL_THIRD_SHARE_LIST", thirdShareList)
            extras.putString("LAASGLOBAL_AREA_CODE_LIST", phoneAreaCodeList)
            extras.putString("LAASGLOBAL_SHOW_PRE_LOGIN_VIEW", showKoreanPreLoginView)
            extras.putString("LAASGLOBAL_SHOW_WELCOME_DIALOG", showWelcomeDialog)
            extras.putString("LAASGLOBAL_PLAYPOINTS_PRODUCTIDS", playPointsProductIds)
            extras.putString("LAASGLOBAL_GIFTCARD_PRODUCTIDS", giftCardProductIds)
            extras.putString("LAASGLOBAL_PREREGISTER_PRODUCTID", preRegisterProductId)
            extras.putString("LAASGLOBAL_KOREA_AGE_LEVEL", koreanAgeLevel)
            extras.putString("LAASGLOBAL_USERCENTER_TAG", userCenterTag)
            extras.putString("LAASGLOBAL_BRAND_TLD", brandTLD)
            extras.putString("LAASGLOBAL_BRAND_SLD", brandSLD)
            extras.putString("LAASGLOBAL_EVENT_REPORT_BLOCK_URL_PATHS", blockNetReportUrlPathList)
            extras.putString("LAASGLOBAL_EVENT_REPORT_ALLOW_URL_PATHS", allowNetReportUrlPathList)
            extras.putString("LAASGLOBAL_SHOW_NOTIFICATION_DIALOG", showNotificationDialog)
            extras.putString("LAASGLOBAL_COLLECT_PPACTION", collectPPAction)
            extras.putString("LAASGLOBAL_SECURITY_LEVEL", sdkSecurityLevel)
            extras.putString("LAASGLOBAL_OPEN_PRODUCT_CACHE", openProductCache)
            extras.putString(
                "LAASGLOBAL_PRODUCT_CACHE_MEMO_EXPIRED_TIME",
                productMemoCacheExpiredTime
            )
            extras.putString(
                "LAASGLOBAL_PRODUCT_CACHE_FILE_EXPIRED_TIME",
                productFileCacheExpiredTime
            )
            extras.putString("LAASGLOBAL_SDK_USE_PARAMS_ENCRYPT", sdkUseParamsEncrypt)
            extras.putString("LAASGLOBAL_PURCHASE_MODE", purchaseMode)
            extras.putString("LAASGLOBAL_SDK_IAA_CONFIG", iaaConfig)
            extras.putString("LAASGLOBAL_OPEN_WEB_PRELOAD", openWebPreload)
            extras.putString("LAASGLOBAL_SDK_FP_CONFIG", sdkFpConfig)
            extras.putString("LAASGLOBAL_SDK_HTTPS_IP_DIRECT_TEST", httpsIPDirectTest)
            extras.putString("LAASGLOBAL_SDK_NETWORK_LATENCY_REPORT", sdkNetworkLatencyReport)
            extras.putString("LAASGLOBAL_SDK_NETWORK_LATENCY_STATISTIC", sdkNetworkLatencyStatistic)
            extras.putString("LAASGLOBAL_GOOGLE_LOGIN_LIB", googleLoginLib)
            extras.putString("LAASGLOBAL_ENABLE_PARAMS_OBFUSCATION", enableParamsObfuscation)
            extras.putString("LAASGLOBAL_ENABLE_THIRD_BUTTON_REQUEST", enableThirdButton)
            extras.putString("LAASGLOBAL_THIRD_BUTTON_CACHE_TIMEOUT",thirdButtonCacheTimeout)
            // Read inline, mirroring the separate `requestEnvRisk` assignment in `parseSettings`.
            extras.putString("LAASGLOBAL_REQUEST_ENV_RISK", it.optString("sdkRequestEnvRisk", ""))
        }
    }

    /**
     * Rebuilds the settings from `PREFS` alone, with "" for any value never stored. Before a
     * verified fetch has been cached, every field is empty and every list is an empty `ArrayList`.
     */
    fun getCachedSettings(context: Context?): LAASGlobalSettings {
        val thirdLoginListStr = getString(context, "LAASGLOBAL_THIRD_LOGIN_LIST", "")
        val thirdShareListStr = getString(context, "LAASGLOBAL_THIRD_SHARE_LIST", "")
        val areaCodeListStr = getString(context, "LAASGLOBAL_AREA_CODE_LIST", "")
        val userMode = getString(context, "LAASGLOBAL_USER_MODE", "")
        val appLanguage = getString(context, "LAASGLOBAL_APP_LANGUAGE", "")
        // An empty string gives an empty list, not [""]; "a,b" gives [a, b].
        val thirdLoginList =
            thirdLoginListStr.takeIf { it.isNotEmpty() }?.split(",")?.toMutableList() ?: ArrayList()
        val thirdShareList =
            thirdShareListStr.takeIf { it.isNotEmpty() }?.split(",")?.toMutableList() ?: ArrayList()
        val areaCodeList =
            areaCodeListStr.takeIf { it.isNotEmpty() }?.split(",")?.toMutableList() ?: ArrayList()
        val showSDKLogo =
            getString(context, "LAASGLOBAL_SHOW_SDK_LOGO", "")
        val showWelcomeDialog =
            getString(context, "LAASGLOBAL_SHOW_WELCOME_DIALOG", "")
        val showErrorDialog = getString(
            context,
            "LAASGLOBAL_SHOW_BILLING_ERROR_DIALOG",
            ""
        )
        val showKoreanPreLoginView = getString(
            context,
            "LAASGLOBAL_SHOW_PRE_LOGIN_VIEW",
            ""
        )
        val openSdkUpdate = getString(
            context,
            "LAASGLOBAL_OPEN_SDK_UPDATE", ""
        )
        val playPointsProductStr = getString(context, "LAASGLOBAL_PLAYPOINTS_PRODUCTIDS", "")
        val preRegisterProductId = getString(context, "LAASGLOBAL_PREREGISTER_PRODUCTID", "")
        val giftCardProductStr = getString(context, "LAASGLOBAL_GIFTCARD_PRODUCTIDS", "")
        val userCenterTag = getString(context, "LAASGLOBAL_USERCENTER_TAG", "")
        val koreanAgeLevel = getString(context, "LAASGLOBAL_KOREA_AGE_LEVEL", "")
        val allowCloseLoginView = getString(
            context,
            "LAASGLOBAL_ALLOW_CLOSE_LOGIN_VIEW", ""
        )
        val showClose = getString(
            context,
            "LAASGLOBAL_SHOW_SDK_LOGIN_CLOSE_BTN", ""
        )
        val openWebPreload = getString(
            context, "LAASGLOBAL_OPEN_WEB_PRELOAD",
            ""
        )
        val brandSLD = getString(
            context, "LAASGLOBAL_BRAND_SLD",
            ""
        )
        val brandTLD = getString(
            context, "LAASGLOBAL_BRAND_TLD",
            ""
        )
        val showNotificationDialog = getString(
            context,
            "LAASGLOBAL_SHOW_NOTIFICATION_DIALOG", ""
        )
        val allowNetReportUrlPathList = getString(
            context,
            "LAASGLOBAL_EVENT_REPORT_ALLOW_URL_PATHS", ""
        )
        val blockNetReportUrlPathList = getString(
            context,
            "LAASGLOBAL_EVENT_REPORT_BLOCK_URL_PATHS", ""
        )
        val collectPPAction = getString(
            context, "LAASGLOBAL_COLLECT_PPACTION",
            ""
        )
        val sdkSecurityLevel = getString(
            context, "LAASGLOBAL_SECURITY_LEVEL",
            ""
        )
        val openProductCache = getString(
            context, "LAASGLOBAL_OPEN_PRODUCT_CACHE",
            ""
        )
        val productMemoCacheExpiredTime = getString(
            context,
            "LAASGLOBAL_PRODUCT_CACHE_MEMO_EXPIRED_TIME",
            ""
        )
        val productFileCacheExpiredTime = getString(
            context,
            "LAASGLOBAL_PRODUCT_CACHE_FILE_EXPIRED_TIME",
            ""
        )
        val sdkUseParamsEncrypt = getString(
            context, "LAASGLOBAL_SDK_USE_PARAMS_ENCRYPT",
            ""
        )
        val purchaseMode = getString(
            context, "LAASGLOBAL_PURCHASE_MODE",
            ""
        )
        val iaaConfig = getString(
            context, "LAASGLOBAL_SDK_IAA_CONFIG",
            ""
        )
        val sdkFpConfig = getString(
            context, "LAASGLOBAL_SDK_FP_CONFIG",
            ""
        )
        val httpsIPDirectTest = getString(
            context, "LAASGLOBAL_SDK_HTTPS_IP_DIRECT_TEST",
            ""
        )
        val sdkNetworkLatencyReport = getString(
            context, "LAASGLOBAL_SDK_NETWORK_LATENCY_REPORT",
            ""
        )
        val sdkNetworkLatencyStatistic = getString(
            context, "LAASGLOBAL_SDK_NETWORK_LATENCY_STATISTIC",
            ""
        )
        val googleLoginLib = getString(
            context, "LAASGLOBAL_GOOGLE_LOGIN_LIB",
            ""
        )
        val enableParamsObfuscation = getString(
            context, "LAASGLOBAL_ENABLE_PARAMS_OBFUSCATION",
            ""
        )
        val sdkEnableThirdButton = getString(
            context, "LAASGLOBAL_ENABLE_THIRD_BUTTON_REQUEST",
            ""
        )
        val sdkThirdButtonCacheTimeout = getString(
            context, "LAASGLOBAL_THIRD_BUTTON_CACHE_TIMEOUT",
            ""
        )
        val requestEnvRisk = getString(
            context, "LAASGLOBAL_REQUEST_ENV_RISK",
            ""
        )
        // Uses the same positional order as `parseSettings`, then sets `requestEnvRisk` after
        // construction as that method does.
        return LAASGlobalSettings(
            allowCloseLoginView,
            showClose, showSDKLogo, showErrorDialog,
            openSdkUpdate, showNotificationDialog, openWebPreload, userMode, appLanguage,
            thirdLoginList, thirdShareList, areaCodeList, showKoreanPreLoginView,
            showWelcomeDialog, playPointsProductStr, giftCardProductStr,
            preRegisterProductId, koreanAgeLevel, brandTLD, brandSLD, userCenterTag,
            blockNetReportUrlPathList, allowNetReportUrlPathList, collectPPAction,
            sdkSecurityLevel, purchaseMode, openProductCache, productMemoCacheExpiredTime,
            productFileCacheExpiredTime, sdkUseParamsEncrypt, iaaConfig, sdkFpConfig,
            httpsIPDirectTest, sdkNetworkLatencyReport, sdkNetworkLatencyStatistic, googleLoginLib,
            enableParamsObfuscation,sdkEnableThirdButton,sdkThirdButtonCacheTimeout
        ).apply { this.requestEnvRisk = requestEnvRisk }
    }

    /**
     * Reads the values stored by `putTwitterExtras`. An empty login type becomes "1" before
     * `toInt`, so any stored value must be numeric.
     */
    fun getTwitterConfig(context: Context?): TwitterSettings {
        val key = PREFS.getString(context, "TWITTER_CONSUMER_KEY", "")
        val secret = PREFS.getString(context, "TWITTER_CONSUMER_SECRET", "")
        var tpye = PREFS.getString(context, "TWITTER_LOGIN_TYPE", "")

        // The share type is stored with `putInt`, so it is read with `getInt`, defaulting to 0.
        val system = PREFS.getInt(context, "TWITTER_SHARE_TYPE", 0)

        if (tpye.isEmpty()) {
            tpye = "1"
        }
        return TwitterSettings(
            key,
            secret,
            system,
            tpye.toInt()
        )
    }

    /**
     * Only a `CoroutineNetException` is turned into null. A null reply also yields null, and any
     * other exception, including a failed cast, propagates to the coroutine in `init`.
     */
    private suspend fun requestServer(url: String, params: Map<String, String>): JSONObject? {
        return try {
            val postRequest = CoroutineNetRequestUtils.postRequestServer(
                url, params
            )
            var jsonObject: JSONObject? = null
            if (postRequest != null) {
                jsonObject = postRequest as JSONObject
            }
            jsonObject
        } catch (e: CoroutineNetException) {
            null
        }
    }


}

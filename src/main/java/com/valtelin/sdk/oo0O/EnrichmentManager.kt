/*
 * Fetches, caches and reads back the on/off state and button data for a store enrichment button,
 * and reports clicks on links that the button opened. The init methods store a weak application
 * context first. initEnrichmentDataWithRole then checks the cloud switch and cache freshness, and
 * resolves a store area from this object, UserInformation or an async billing-config call. After
 * that it posts a signed request, and handleEnrichmentResponse writes an open flag, a timestamp
 * and button JSON into one SharedPreferences file. isOpen and loadButtonData read that file back,
 * and expiry uses either a configured number of minutes or a same-calendar-day rule. Without a
 * live context, reads return false, 0 or null and writes are skipped with a log.
 */
package com.valtelin.sdk.oo0O

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import com.valtelin.sdk.callback.RequestCallback
import com.valtelin.sdk.callback.SimpleCallback
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.config3.RoleData
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.http2.DoRequestUtil
import com.valtelin.sdk.purchase2.PurchaseBusinessFactory
import com.valtelin.sdk.util.CommonUtils
import com.valtelin.sdk.util.PrefUtils
import com.valtelin.sdk.util.StringUtils
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Calendar

/**
 * 增值按钮管理器
 * 负责请求和管理商店增值付费相关的功能，包括：
 * - 请求增值付费开关信息
 * - 管理增值按钮数据的缓存
 * - 上报增值按钮的点击事件
 */
class EnrichmentManager private constructor() {
    
    /**
     * Set by initStoreArea and initEnrichmentDataWithRole. Every preference access and config
     * lookup goes through getContext, so before either call, or once the referent is cleared,
     * those methods fall back to false, 0, null or a logged skip.
     */
    private var contextRef: WeakReference<Context>? = null
    
    private fun getContext(): Context? = contextRef?.get()

    /**
     * Only initStoreArea sets this, and only with non-null values. checkStoreAreaAndRequest
     * consults it before UserInformation.
     */
    private var storeArea: String? = null

    /**
     * 检查云端配置中是否开启了第三方按钮功能
     * @return true表示开启，false表示关闭或配置不存在
     */
    private fun isEnrichButtonEnabled(): Boolean {
        val context = getContext() ?: return false

        val configValue = SDKInformation.getInstance().getRiverSDKSettings(context)
            .enableThirdButton
        // Only the exact string "1" enables the feature; null, "0", "true" or " 1" all read as
        // disabled.
        val isEnabled = "1" == configValue

        LogHelper.d(
            TAG, "isEnrichButtonEnabled: $isEnabled" +
                    " (config value: $configValue)"
        )
        return isEnabled
    }

    fun initStoreArea(applicationContext: Context, area: String?) {
        LogHelper.d(TAG, "initStoreArea storeArea: $area")
        // Falls back to the passed context when applicationContext is null, so the weak reference
        // always holds one of the two.
        this.contextRef = WeakReference(applicationContext.applicationContext ?: applicationContext)
        // A null area keeps any earlier value, so a later call with null does not erase it.
        if (area != null) {
            this.storeArea = area
        }
    }

    /**
     * 初始化增值数据并触发接口请求（带RoleData）
     *
     * @param roleData 角色数据，可为null
     */
    fun initEnrichmentDataWithRole(applicationContext: Context, roleData: RoleData?) {
        LogHelper.d(TAG, "initEnrichmentDataWithRole - roleData: $roleData")
        // The context must be stored before shouldRequestData, because both the switch lookup and
        // the cached timestamp read go through getContext.
        contextRef = WeakReference(applicationContext.applicationContext ?: applicationContext)
        // 检查是否已获取过数据且未过期
        if (!shouldRequestData()) {
            return
        }
        // 检查StoreArea并发起请求
        checkStoreAreaAndRequest(applicationContext, roleData)
    }

    /**
     * 检查StoreArea是否满足要求然后触发请求（带RoleData）
     * StoreArea不存在时先调用getBillingConfig获取StoreArea
     *
     * @param context Application Context
     * @param roleData 角色数据，可为null
     */
    private fun checkStoreAreaAndRequest(context: Context, roleData: RoleData?) {
        // Precedence is field first, then UserInformation, but UserInformation is consulted only
        // when the field is null. A field holding "" stays as it is and, being blank, sends the
        // flow to requestBillingConfig.
        var storeArea = this.storeArea
        if (storeArea == null) {
            // 优先从UserInformation中获取StoreArea
            storeArea = UserInformation.getInstance().storeArea
        }
        if (storeArea.isNullOrBlank()) {
            // StoreArea为空时，用countryCode调用一次getBillingConfig
            LogHelper.d(TAG, "StoreArea is not available, calling getBillingConfig to query again.")
            // This is asynchronous; the enrichment request is sent only from inside its success
            // callback, and only when the returned code is non-blank.
            requestBillingConfig(context, roleData)
        } else {
            // StoreArea已存在，直接使用
            LogHelper.d(TAG, "StoreArea exists: $storeArea, triggering request")
            requestWithStoreArea(storeArea, roleData)
        }
    }

    /**
     * 调用getBillingConfig查询最新的countryCode,随后发起请求
     *
     * @param context Application Context
     * @param roleData 角色数据，可为null
     */
    private fun requestBillingConfig(context: Context, roleData: RoleData?) {
        // The failure and error callbacks only log. No status or timestamp is saved, so the cache
        // stays invalid and the next init call tries again.
        PurchaseBusinessFactory.getDefaultBusiness().getBillingConfig(
            context,
            object : RequestCallback<String?>() {
                override fun onSuccess(statusCode: Int, countryCode: String?) {
                    LogHelper.d(
                        TAG,
                        "getBillingConfig onSuccess. statusCode: $statusCode, countryCode: $countryCode"
                    )

                    if (!countryCode.isNullOrBlank()) {
                        // 保存StoreArea
                        storeArea = countryCode
                        LogHelper.d(TAG, "StoreArea updated from getBillingConfig: $countryCode")

                        // Passes countryCode straight through, so this request uses exactly the
                        // value just returned.
                        requestWithStoreArea(countryCode, roleData)
                    } else {
                        LogHelper.w(
                            TAG,
                            "getBillingConfig returned empty countryCode, skip initialization."
                        )
                    }
                }

                override fun onFailure(statusCode: Int, errorMsg: String?) {
                    LogHelper.w(
                        TAG,
                        "getBillingConfig onFailure. statusCode: $statusCode, errorMsg: $errorMsg"
                    )
                }

                override fun onError(statusCode: Int, errorMsg: String?) {
                    LogHelper.e(
                        TAG,
                        "getBillingConfig onError. statusCode: $statusCode, errorMsg: $errorMsg"
                    )
                }
            })
    }

    /**
     * 使用指定的StoreArea发起请求（带RoleData）
     *
     * @param storeArea 商店地区代码
     * @param roleData 角色数据，可为null
     */
    private fun requestWithStoreArea(storeArea: String?, roleData: RoleData? = null) {
        // The context is re-read from the weak reference rather than taken from
        // checkStoreAreaAndRequest's parameter, so a cleared reference stops the request here with
        // a warning.
        val context = getContext()
        if (context == null) {
            LogHelper.w(TAG, "Context is not available, cannot request enrichment info")
            return
        }
        requestEnrichmentInfo(context, storeArea, roleData)
    }

    /**
     * 请求增值信息（带RoleData）
     *
     * @param context Application Context
     * @param storeArea 商店地区代码
     * @param roleData 角色数据，可为null
     */
    private fun requestEnrichmentInfo(
        context: Context,
        storeArea: String?,
        roleData: RoleData?
    ) {
        LogHelper.i(
            TAG, "requestEnrichmentInfo - start request, storeArea=$storeArea, roleData=$roleData"
        )

        // 获取包名
        val packageName = context.packageName
        // 获取时间戳
        val timestamp = CommonUtils.currentTimestamp()
        // 获取设备ID
        val deviceId = SDKInformation.getInstance().deviceId
        // 从configMap获取productId
        val productId = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        // 从configMap获取secretKey
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        
        LogHelper.i(
            TAG, "requestEnrichmentInfo storeArea=$storeArea, packageName=$packageName"
        )

        // 生成签名
        val signature = SignUtil.sign(
            deviceId + productId + packageName + storeArea + timestamp + secretKey
        )

        // 构建请求参数
        val requestBundle = Bundle().apply {
            // timeStamp, gameId, packageName and area carry the same values that were concatenated
            // into the signed string, with no separators, in the order deviceId, productId,
            // packageName, storeArea, timestamp, secretKey. A null part enters that string as the
            // text null. deviceId and secretKey feed the signature but are not put into the
            // bundle.
            putString("timeStamp", timestamp)
            putString("gameId", productId)
            putString("packageName", packageName)
            putString("area", storeArea)
            putString("sign", signature)
            // Role fields are added after sign is computed and are not part of the signed string;
            // nothing is added when roleData is null.
            putRoleData(this, roleData)
        }

        // 创建RequestEntity
        val requestEntity = RequestEntity.obtain(requestBundle)

        // 获取请求路径
        val requestPath = ApiEndpoints.INSTANCE.getMobileOpenInfoPath()
        // callbackError only logs, so no status or timestamp is written. A null body instead goes
        // through handleRequestFailure, which stores closed with a fresh timestamp and so
        // suppresses new requests until the cache expires.
        val callback = object : SimpleCallback<JSONObject?>() {
            override fun callbackError(errorMsg: String?) {
                LogHelper.e(TAG, "requestEnrichmentInfo callbackError: $errorMsg")
            }

            override fun callbackSuccess(jsonObject: JSONObject?) {
                LogHelper.i(TAG, "requestEnrichmentInfo callbackSuccess")
                if (jsonObject != null) {
                    handleEnrichmentResponse(jsonObject)
                } else {
                    LogHelper.w(TAG, "Response is null")
                    handleRequestFailure("Response is null")
                }
            }
        }
        // Posts asynchronously; the result arrives only through the callback above.
        DoRequestUtil.getInstance()
            .postRequest(context, requestPath, requestEntity, callback)
    }

    /**
     * 从URL中提取sdkBizReportParam参数值
     *
     * 使用正则表达式提取
     *
     * @param url 目标URL
     * @return 参数值，如果不存在返回null
     */
    private fun extractBizReportParam(url: String): String? {
        // Decoding first turns %3D and %26 into = and &, so a parameter nested in an encoded value
        // can be matched. For example "?u=a%26sdkBizReportParam%3D42" decodes to
        // "?u=a&sdkBizReportParam=42" and yields "42". A malformed % sequence throws
        // IllegalArgumentException and gives null.
        try {
            // 解码URL，处理编码的参数值
            val decodedUrl = URLDecoder.decode(url, "UTF-8")
            // 使用正则表达式提取sdkBizReportParam参数
            return extractParamByRegex(decodedUrl, BIZ_REPORT_PARAM)
        } catch (e: UnsupportedEncodingException) {
            LogHelper.e(TAG, "Failed to decode URL: ${e.message}", e)
            return null
        } catch (e: IllegalArgumentException) {
            LogHelper.e(TAG, "Failed to decode URL: ${e.message}", e)
            return null
        }
    }

    /**
     * 使用正则表达式提取URL中的特定参数
     *
     * @param url 目标URL
     * @param paramName 要提取的参数名
     * @return 参数值，如果不存在返回null
     */
    private fun extractParamByRegex(url: String, paramName: String): String? {
        try {
            // 构建正则表达式模式，匹配前面有?,&,#或URL开头,后面跟=,值直到遇到&,#或字符串结尾
            // 例如: paramName=value 或 ?key1=val1&paramName=value
            val pattern = String.format(PARAM_REGEX, paramName)

            val regex = Regex(pattern)
            val matchResult = regex.find(url)

            // The value part needs at least one character, and an all-whitespace value is turned
            // into null here.
            val result = matchResult?.groupValues?.getOrNull(1)?.takeIf { it.isNotBlank() }

            if (result != null) {
                LogHelper.d(TAG, "extractParamByRegex: found $paramName=$result")
            } else {
                LogHelper.d(TAG, "extractParamByRegex: parameter $paramName not found")
            }

            return result
        } catch (e: Exception) {
            LogHelper.e(TAG, "Failed to extract parameter by regex: ${e.message}", e)
            return null
        }
    }

    /**
     * 处理增值接口返回数据
     */
    private fun handleEnrichmentResponse(response: JSONObject) {
        try {
            // 获取result字段
            val result = response.optInt("result", 0)

            if (result == 1) {
                // 第三方支付已开启，获取data对象
                val data = response.optJSONObject("data")
                if (data != null) {
                    // 获取btnId和srtl
                    val btnId = data.optString("btnId", "")
                    val srtl = data.optString("srtl", "")
                    val thirdPageVersion = data.optString("thirdPageVersion", "")

                    // Both btnId and srtl must be non-blank to count as open, while
                    // thirdPageVersion may be empty. Open is saved as true before saveButtonInfo,
                    // which can flip it back to false when btnId is not an integer, such as "12a".
                    LogHelper.d(TAG, "Third pay enabled, btnId=$btnId, srtl=$srtl")

                    // 校验是否有效
                    if (!btnId.isBlank() && !srtl.isBlank()) {
                        // 保存开启状态为true
                        saveOpenStatus(true)
                        // 有效数据，开始保存操作
                        saveButtonInfo(btnId, srtl, thirdPageVersion)
                    } else {
                        // data中缺少必要字段，保存开启状态为false
                        LogHelper.w(TAG, "Incomplete data: btnId or srtl is empty")
                        saveOpenStatus(false)
                    }
                } else {
                    // data为空，保存开启状态为false
                    LogHelper.w(TAG, "Response data object is null")
                    saveOpenStatus(false)
                }
            } else {
                LogHelper.d(TAG, "Third pay not opened, code=$result")
                saveOpenStatus(false)
            }
        } catch (e: Exception) {
            // Exceptions here are only logged, so the previously stored status and timestamp stay
            // unchanged.
            LogHelper.e(TAG, "Unexpected error in handleEnrichmentResponse: ${e.message}", e)
        }
    }

    /**
     * 保存按钮信息
     * 根据btnId和srtl组装按钮数据
     *
     * @param btnIdStr 按钮ID字符串，将转换为整型
     * @param srtl 商店选择参数
     * @param thirdPageVersion 第三方支付页面版本
     */
    fun saveButtonInfo(btnIdStr: String, srtl: String, thirdPageVersion: String) {
        // btnIdStr "007" becomes 7, while "3.5" or "" becomes null and stores closed. The parsed
        // id fills both id and gameButtonId, and showRedPoint is always true.
        try {
            // 将btnId转换为整型
            val btnId = btnIdStr.toIntOrNull()
            if (btnId == null) {
                LogHelper.w(
                    TAG,
                    "Invalid btnId format: $btnIdStr, cannot convert to integer"
                )
                // 转换失败，保存状态为false
                saveOpenStatus(false)
                return
            }

            // 构建增值页面的完整URL
            val url = buildThirdPageUrl(srtl, thirdPageVersion)

            // 构建按钮数据
            val buttonData = JSONObject().apply {
                put("id", btnId)
                put("gameButtonId", btnId)
                put("showRedPoint", true)
                put("url", url)
            }

            // The JSON written below is what loadButtonData later parses and returns.
            LogHelper.d(
                TAG, "Save btn info: btnId=$btnIdStr, srtl=$srtl, buttonData=$buttonData"
            )

            // 写入SharedPreferences
            saveButtonData(buttonData.toString())
        } catch (e: Exception) {
            // Any exception, including one from URL encoding, stores closed, which also refreshes
            // the timestamp.
            LogHelper.e(TAG, "Unexpected error when saving btn info: ${e.message}", e)
            // 发生异常，保存状态为false
            saveOpenStatus(false)
        }
    }

    /**
     * 构建增值页面的完整URL
     */
    private fun buildThirdPageUrl(srtl: String, thirdPageVersion: String): String {
        // srtl "a b&c" with an empty version gives base +
        // "?srtl=a+b%26c&pageTriggerSource=gameButton&thirdPageVersion=". If this URL is later
        // percent-encoded inside another URL, its trigger pair appears as
        // pageTriggerSource%3DgameButton, the form isGameButtonUrl looks for.
        val baseUrl = ApiEndpoints.INSTANCE.getStoreSelectPage()
        return baseUrl + "?srtl=" + URLEncoder.encode(srtl, "UTF-8") +
                "&pageTriggerSource=gameButton" +
                "&thirdPageVersion=" + URLEncoder.encode(thirdPageVersion, "UTF-8")
    }

    /**
     * 保存增值按钮数据（JSON字符串）
     */
    private fun saveButtonData(buttonDataJson: String) {
        val context = getContext()
        if (context == null) {
            LogHelper.w(TAG, "Context is not available, unable to save button data")
            return
        }

        LogHelper.d(TAG, "Save button data")
        // No timestamp is written here; in the response path the timestamp comes from the
        // saveOpenStatus(true) call made just before.
        PrefUtils.putString(context, SP_STORAGE_NAME, BUTTON_DATA_KEY, buttonDataJson)
    }

    /**
     * 保存增值按钮开启状态到SharedPreferences
     */
    private fun saveOpenStatus(isOpen: Boolean) {
        val context = getContext()
        if (context == null) {
            LogHelper.w(TAG, "Context is not available, unable to save open status")
            return
        }

        LogHelper.d(TAG, "Save open status: isOpen=$isOpen")
        // Every status write, open or closed, refreshes the timestamp, so a closed result is
        // cached just as long as an open one.
        PrefUtils.putBoolean(context, SP_STORAGE_NAME, IS_OPEN_KEY, isOpen)
        PrefUtils.putLong(context, SP_STORAGE_NAME, TIMESTAMP_KEY, System.currentTimeMillis())
    }

    /**
     * 检查缓存是否有效
     * @return true表示缓存有效（在有效期内），false表示缓存过期或不存在
     */
    private fun isCacheValid(): Boolean {
        val timestamp = getTimestamp()
        // 0 means no context, no stored value or a cleared cache, and all of these force a new
        // request.
        if (timestamp <= 0) {
            LogHelper.d(TAG, "Cache not found - no timestamp")
            return false
        }

        val isValid = !isCacheExpired(timestamp)
        LogHelper.d(
            TAG, if (isValid) "Cache is valid" else "Cache expired - need to request new data"
        )
        return isValid
    }

    /**
     * 判断是否应该触发数据请求
     * 如果开关关闭或缓存有效，则不触发请求
     */
    private fun shouldRequestData(): Boolean {
        // The switch is checked first, so when it is off, neither the cache nor the network is
        // touched. isOpen and loadButtonData do not consult this switch and still return whatever
        // was stored.
        if (!isEnrichButtonEnabled()) {
            LogHelper.d(TAG, "from cloud setting enrichment button feature is disabled, skip.")
            return false
        }
        if (isCacheValid()) {
            LogHelper.d(TAG, "Cache is valid, no need to request new data.")
            return false
        }
        return true
    }

    /**
     * Returns null when there is no context, the entry is missing or blank, or the JSON fails to
     * parse. It checks neither the open flag nor expiry, so callers pair it with isOpen.
     */
    fun loadButtonData(): JSONObject? {
        try {
            val context = getContext()
            if (context != null) {
                val json = PrefUtils.getString3(context, SP_STORAGE_NAME, BUTTON_DATA_KEY, "")
                if (!json.isBlank()) {
                    return JSONObject(json)
                }
            }
        } catch (e: Exception) {
            LogHelper.e(TAG, "Unexpected error when getting button data: ${e.message}", e)
        }
        return null
    }

    fun isOpen(): Boolean {
        val context = getContext()
        if (context == null) {
            LogHelper.w(TAG, "Context is not available when getting isOpen status")
            return false
        }

        // A stored true is downgraded to false once the cache expires, while a stored false is
        // returned without checking expiry.
        val openStatus = PrefUtils.getBoolean3(context, SP_STORAGE_NAME, IS_OPEN_KEY, false)

        // 如果开关为开启状态，检查缓存是否过期
        if (openStatus) {
            if (!isCacheValid()) {
                LogHelper.d(TAG, "getIsOpen: button is marked open but cache is invalid")
                return false
            }
        }

        return openStatus
    }

    fun getTimestamp(): Long {
        val context = getContext()
        if (context == null) {
            LogHelper.w(TAG, "Context is not available when getting timestamp")
            return 0L
        }
        // Returns 0 when there is no context or nothing is stored; isCacheValid treats values of 0
        // or below as no cache.
        return PrefUtils.getLong2(context, SP_STORAGE_NAME, TIMESTAMP_KEY, 0L)
    }
    
    /**
     * 获取缓存过期时间（从云端配置读取，单位：分钟）
     * @return 过期时间（分钟），如果配置不存在或无效则返回0，表示使用默认逻辑（同一天无效）
     */
    private fun getCacheTimeoutMinutes(): Long {
        // A non-numeric setting such as "30m" parses to 0. 0 and negative values both fall back to
        // the same-day rule in isCacheExpired, which uses the timeout only when it is above 0.
        val context = getContext() ?: return 0

        val timeoutStr = SDKInformation.getInstance().getRiverSDKSettings(context)
            .getThirdButtonCacheTimeout()
        if (StringUtils.isEmpty(timeoutStr)) {
            return 0
        }

        try {
            val minutes = timeoutStr?.toLongOrNull() ?: 0
            LogHelper.d(TAG, "getCacheTimeoutMinutes: $minutes")
            return minutes
        } catch (e: Exception) {
            // 配置值无效，返回0表示使用默认逻辑
            LogHelper.w(TAG, "Failed to parse cache timeout: $timeoutStr")
            return 0
        }
    }

    /**
     * 检查时间戳是否已经过期
     * 优先使用云端配置的过期时间（thirdButtonCacheTimeout，单位：分钟）
     * 如果没有配置，则使用"是否同一天"逻辑
     */
    private fun isCacheExpired(timestamp: Long): Boolean {
        val timeoutMinutes = getCacheTimeoutMinutes()
        if (timeoutMinutes > 0) {
            // 有配置过期时间，使用配置的过期时间
            val currentTime = System.currentTimeMillis()
            // With 30 minutes the timeout is 1,800,000 ms. Data saved at 10:00 is expired at
            // exactly 10:30, because the comparison uses >=. A timestamp later than now gives a
            // negative age and never expires under this branch.
            val timeoutMillis = timeoutMinutes * 60L * 1000L
            val elapsedTime = currentTime - timestamp

            val expired = elapsedTime >= timeoutMillis
            LogHelper.d(
                TAG,
                "Timeout configured: $timeoutMinutes min, age: ${elapsedTime / 1000 / 60} min, expired=$expired"
            )
            return expired
        } else {
            // 没有配置过期时间，使用"是否同一天"逻辑
            val currentTimestamp = System.currentTimeMillis()
            // 比较是否是同一天
            val expired = !isSameDay(timestamp, currentTimestamp)
            LogHelper.d(TAG, "No timeout configured, same day check: expired=$expired")
            return expired
        }
    }

    /**
     * 检查两个时间戳是否在同一天（使用Calendar判断自然天）
     */
    private fun isSameDay(timestamp1: Long, timestamp2: Long): Boolean {
        // Calendar.getInstance uses the device's default time zone, so day boundaries follow the
        // local zone at the time of the check.
        val calendar1 = Calendar.getInstance().apply { timeInMillis = timestamp1 }
        val calendar2 = Calendar.getInstance().apply { timeInMillis = timestamp2 }

        val isSame = (calendar1[Calendar.YEAR] == calendar2[Calendar.YEAR]) &&
                (calendar1[Calendar.MONTH] == calendar2[Calendar.MONTH]) &&
                (calendar1[Calendar.DAY_OF_MONTH] == calendar2[Calendar.DAY_OF_MONTH])

        LogHelper.d(
            TAG, "isSameDay: timestamp1=$timestamp1, timestamp2=$timestamp2, isSame=$isSame"
        )

        return isSame
    }

    /**
     * 清空缓存
     */
    fun clearCache() {
        val context = getContext()
        if (context == null) {
            LogHelper.w(TAG, "Context has not been initialized, unable to clear cache")
            return
        }

        LogHelper.d(TAG, "Clear cache")
        // After all three keys are removed, isCacheValid returns false, so the next
        // initEnrichmentDataWithRole call requests again if the switch is on.
        PrefUtils.removeFromFile(context, SP_STORAGE_NAME, TIMESTAMP_KEY)
        PrefUtils.removeFromFile(context, SP_STORAGE_NAME, IS_OPEN_KEY)
        PrefUtils.removeFromFile(context, SP_STORAGE_NAME, BUTTON_DATA_KEY)
    }

    /**
     * 处理请求失败情况
     * 记录错误日志并将开关状态设置为false
     *
     * @param errorMsg 错误信息
     */
    private fun handleRequestFailure(errorMsg: String?) {
        // Stores closed together with a fresh timestamp, so no new request is made until that
        // timestamp expires.
        LogHelper.w(TAG, "Request failed: $errorMsg")
        // 请求失败时，保存开关状态为false
        saveOpenStatus(false)
    }

    /**
     * 强制刷新增值数据
     * 清空缓存
     */
    fun forceRefresh() {
        // Only clears; a new request is sent on the next initEnrichmentDataWithRole call.
        LogHelper.d(TAG, "Force refresh - clearing cache and requesting new data")
        clearCache()
    }

    /**
     * 检查url是否由游戏按钮触发，是则上报打开链接事件
     *
     * @param url 待检查的url
     */
    fun checkAndReportEnrichmentButtonClick(url: String) {
        LogHelper.d(TAG, "checkAndReportEnrichmentButtonClick - url: $url")
        // The contains check runs on the raw, still-encoded URL, so only the percent-encoded
        // "pageTriggerSource%3DgameButton" matches; a plain "pageTriggerSource=gameButton" does
        // not.
        if (isGameButtonUrl(url)) {
            LogHelper.d(TAG, "checkAndReportEnrichmentButtonClick - matched keywords")
            // When the URL has no sdkBizReportParam, the extracted id is null and
            // trackThirdButtonEvent sends nothing.
            trackThirdButtonEvent(OPEN_LINK_ACTION, extractBizReportParam(url))
        }
    }

    /**
     * 检查是否是游戏按钮触发的打开链接事件
     *
     *
     * 判断规则：当url不为空且包含pageTriggerSource%3DgameButton时返回true，否则返回false
     *
     * @param url 待检查的url
     * @return true表示是游戏按钮触发事件，false表示不是
     */
    private fun isGameButtonUrl(url: String): Boolean {
        return StringUtils.isNotEmpty(url) && url.contains(GAME_BUTTON_TRIGGER_PARAM)
    }

    /**
     * 追踪SDK第三方按钮事件
     * 将action_type和按钮ID上报到RiverDataMonitor
     *
     * @param actionType 事件类型
     * @param sdkBtnId 按钮ID
     */
    private fun trackThirdButtonEvent(actionType: String?, sdkBtnId: String?) {
        // 参数校验
        if (StringUtils.isNotEmpty(actionType) && StringUtils.isNotEmpty(sdkBtnId)) {
            // 构建扩展信息
            val extendedData = ArrayMap<String, Any?>(4)
            // Both actionType and sdkBtnId must be non-empty. The event goes out under category
            // custom_sdk_func with the name third_button.
            extendedData["action_type"] = actionType

            // SDK展示的第三方按钮ID信息
            extendedData["sdk_btn_id"] = sdkBtnId

            // 调用RiverDataMonitor进行上报
            RiverDataMonitor.getInstance()
                .trackEvent("custom_sdk_func", THIRD_BUTTON_EVENT, extendedData)
        }
    }

    companion object {
        // SharedPreferences存储相关常量
        private const val SP_STORAGE_NAME = "LAASGLOBAL_ENRICHMENT_SP_STORAGE"
        private const val TIMESTAMP_KEY = "enrichment_timestamp"
        private const val IS_OPEN_KEY = "enrichment_is_open"

        private const val BUTTON_DATA_KEY = "enrichment_button_data"

        const val BIZ_REPORT_PARAM: String = "sdkBizReportParam"

        private const val TAG = "EnrichmentManager"

        // 游戏按钮触发的打开链接事件参数
        private const val GAME_BUTTON_TRIGGER_PARAM = "pageTriggerSource%3DgameButton"

        // 一天的毫秒数
        private const val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L

        // 事件类型：打开链接
        private const val OPEN_LINK_ACTION = "open_link"

        // 第三方按钮自定义事件名称
        private const val THIRD_BUTTON_EVENT = "third_button"

        /**
         * %s is filled with the parameter name by String.format in extractParamByRegex, and group
         * 1 captures the value.
         */
        private const val PARAM_REGEX = "(?:[?&#]|^)%s=([^&#]+)"

        @Volatile
        private var INSTANCE: EnrichmentManager? = null

        val instance: EnrichmentManager
            /**
             * 获取单例实例
             */
            get() {
                // Double-checked locking: the volatile field lets readers skip the lock once it is
                // set, and the second null check inside synchronized stops two threads from each
                // creating an instance.
                return INSTANCE ?: synchronized(this) {
                    INSTANCE ?: EnrichmentManager().also { INSTANCE = it }
                }
            }

        /**
         * loginAccount and userId come from UserInformation, not from roleData, yet they are added
         * only when roleData is non-null.
         */
        private fun putRoleData(requestBundle: Bundle, roleData: RoleData?) {
            if (roleData == null) {
                return
            }
            val userId = UserInformation.getInstance().userId
            putIfNotBlank(
                requestBundle,
                UserInformation.getInstance().loginAccount,
                "loginAccount"
            )
            putIfNotBlank(requestBundle, userId, "userId")
            putIfNotBlank(requestBundle, roleData.roleId, "roleId")
            putIfNotBlank(requestBundle, roleData.serverId, "serverId")
            putIfNotBlank(requestBundle, roleData.roleName, "roleName")
            putIfNotBlank(requestBundle, roleData.roleLevel, "roleLevel")
            putIfNotBlank(requestBundle, roleData.castleLevel, "castleLevel")
            putIfNotBlank(requestBundle, roleData.vipLevel, "vipLevel")
            putIfNotBlank(requestBundle, roleData.diamonds, "diamonds")
            LogHelper.d(
                TAG,
                "Added role data to request: roleId=${roleData.roleId}, serverId=${roleData.serverId}"
            )
        }

        /**
         * Null or blank values are left out entirely rather than sent as empty strings.
         */
        private fun putIfNotBlank(requestBundle: Bundle, value: String?, key: String) {
            if (value.isNullOrBlank()) {
                return
            }
            requestBundle.putString(key, value)
        }
    }
}

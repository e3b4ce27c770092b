/*
 * Keeps a cached, server-decided third-party top-up button for the game and reports clicks on it.
 * initWithRole stores a weak application Context and asks shouldRequestData whether the remote
 * switch is on and the cache is stale. It then finds a store area (the field, then
 * UserInformation, then an asynchronous billing-config fetch) and posts a signed request.
 * handleEnrichmentResponse turns the reply into an open flag, a timestamp and a button JSON, all
 * in one SharedPreferences file that isOpen, getTimestamp and getButtonData read back; each
 * returns false, 0 or null until initStoreArea or initWithRole has supplied a Context. Clicks
 * arrive as URLs in checkAndReportButtonClick, which decodes them, matches pageTriggerSource and
 * tracks an event.
 */
package com.valtelin.sdk.enrichment

import android.content.Context
import android.os.Bundle
import android.util.ArrayMap
import com.valtelin.sdk.security.SignUtils
import com.valtelin.sdk.callback.JsonCallback
import com.valtelin.sdk.callback.ResultCallback2
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.monitor.flow.FlowTrackManager
import com.valtelin.sdk.global.purchase.manager.sync.EnrichmentPageConfig
import com.valtelin.sdk.globalpurchase.EnrichmentPageResolver
import com.valtelin.sdk.http.RequestSender
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.util.PrefUtils as PrefsHelper
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.prefs.RoleInfo
import com.valtelin.sdk.purchase3.BillingConfigFetcher
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.net.URLDecoder
import org.json.JSONObject

/**
 * 收单第三方充值按钮管理器
 *
 * 功能描述：
 * - 接收外部传入的 storeArea 参数（从 getBillingConfig 接口获取）
 * - 使用参数请求收单第三方充值信息接口，返回 btnId 和 srtl 等数据
 * - 将待渲染按钮数据及是否打开第三页面参数保存在 SharedPreferences 中
 * - 提供是否打开第三页面的查询功能
 * - 提供待渲染按钮数据的查询功能
 *
 * 使用方式：
 * ```
 * EnrichmentManager manager = EnrichmentManager.getInstance();
 * // 传入 storeArea 参数
 * manager.initStoreArea(context, billingConfig.getCountryCode());
 *
 * // 传入角色信息并按需请求数据
 * manager.initWithRole(context, roleData);
 *
 * // 查询是否打开第三页面
 * boolean isOpen = manager.isOpen();
 *
 * // 获取待渲染按钮数据
 * JSONObject buttonData = manager.getButtonData();
 *
 * // 检查并上报充值按钮点击
 * manager.checkAndReportButtonClick(url);
 * ```
 */
class EnrichmentManager private constructor() {

    /**
     * Holds the preference keys, URL-matching constants and the single shared instance; every call
     * on the manager goes through the object returned by getInstance.
     */
    companion object {
        private const val logTag = "EnrichmentManager"

        // SharedPreferences 相关常量
        private const val spStorageName = "LAASGLOBAL_ENRICHMENT_SP_STORAGE"
        /**
         * These three keys always change together: saveOpenStatus writes the flag and the
         * timestamp in one call, and clearCache removes all three.
         */
        private const val timestampKey = "enrichment_timestamp"
        private const val isOpenKey = "enrichment_is_open"
        private const val buttonDataKey = "enrichment_button_data"

        // URL 参数相关常量
        private const val paramPatternFormat = "(?:[?&#]|^)%s=([^&#]+)"
        /**
         * Not private, so code outside this class can refer to the same query parameter name that
         * extractBizReportParam looks for.
         */
        const val sdkBizReportParamKey = "sdkBizReportParam"
        private const val pageTriggerSourceKey = "pageTriggerSource"
        private const val gameButtonSource = "gameButton"

        // 事件相关常量
        private const val thirdButtonType = "third_button"
        private const val openLinkType = "open_link"

        // 时间相关常量
        private const val ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L  // 一天的毫秒数

        @Volatile
        private var instance: EnrichmentManager? = null

        /**
         * Double-checked locking: the first null check avoids the lock once the instance exists,
         * and the second, inside synchronized, keeps two racing first callers from creating two
         * managers.
         */
        fun getInstance(): EnrichmentManager {
            return instance ?: synchronized(this) {
                instance ?: EnrichmentManager().also {
                    instance = it
                }
            }
        }
    }

    // 使用 WeakReference 避免 Context 泄漏
    private var contextRef: WeakReference<Context>? = null

    // storeArea 参数，从 initStoreArea 或 getBillingConfig 接口获取
    private var storeArea: String? = null

    /**
     * 检查充值按钮功能是否启用
     *
     * @return 如果功能已启用返回 true，否则返回 false
     */
    private fun isThirdButtonEnabled(): Boolean {
        // Without a Context the remote settings cannot be read, so the feature counts as disabled
        // and no request is made.
        val context = getContext() ?: return false

        // Only the exact string "1" enables the feature; "0", "true", a blank string or null all
        // disable it.
        val configValue = SDKInformation.getInstance()
            .getRiverSDKSettings(context)
            .enableThirdButton

        // 配置值为 "1" 时启用，其他情况（包括 null、"0"、空字符串）都视为禁用
        val enabled = "1" == configValue
        LogHelper.d(logTag, "isEnrichButtonEnabled: $enabled (config value: $configValue)")
        return enabled
    }

    /**
     * 检查缓存是否有效（存在时间戳且未过期）
     *
     * @return 如果缓存有效返回 true
     */
    private fun isCacheValid(): Boolean {
        // getTimestamp returns 0 both when nothing was saved and when no Context is held, so both
        // cases count as no cache.
        val timestamp = getTimestamp()
        if (timestamp <= 0) {
            LogHelper.d(logTag, "Cache not found - no timestamp")
            return false
        }

        // Which expiry rule applies (a minute timeout or the same calendar day) is decided inside
        // isCacheExpired from remote settings.
        val isExpired = isCacheExpired(timestamp)
        if (isExpired) {
            LogHelper.d(logTag, "Cache expired - need to request new data")
            return false
        }

        LogHelper.d(logTag, "Cache is valid")
        return true
    }

    /**
     * 检查是否应该执行网络请求
     *
     * 综合判断：功能是否启用 + 缓存是否有效
     *
     * @return 如果应该请求数据返回 true
     */
    private fun shouldRequestData(): Boolean {
        // 1. 检查功能是否启用
        if (!isThirdButtonEnabled()) {
            // The remote switch is checked before the cache, so when the switch is off no
            // preference reads happen at all.
            LogHelper.d(logTag, "from cloud setting enrichment button feature is disabled, skip.")
            return false
        }

        // 2. 检查缓存是否有效
        if (isCacheValid()) {
            // A valid cache also covers earlier "not opened" replies, because saveOpenStatus
            // stamps the time for every handled response; those replies therefore suppress new
            // requests until expiry, just as successful ones do.
            LogHelper.d(logTag, "Cache is valid, no need to request new data.")
            return false
        }

        return true
    }

    /**
     * 查询是否打开第三页面/充值收款截图页面
     *
     * @return 如果应该打开第三页面/充值收款截图页面返回 true，否则返回 false
     */
    fun isOpen(): Boolean {
        // This method never sends a request; it only reads state that a previous initWithRole
        // produced.
        val context = getContext()
        if (context == null) {
            LogHelper.w(logTag, "Context is not available when getting isOpen status")
            return false
        }

        // 首先检查 isOpen 状态
        val isOpen = PrefsHelper.getBoolean(
            context,
            spStorageName,
            isOpenKey,
            false
        )

        // A missing flag reads as false, so a device that never got a response is treated as
        // closed.
        if (!isOpen) {
            return false
        }

        // 检查缓存是否有效（利用统一的缓存验证方法）
        if (!isCacheValid()) {
            // An expired cache hides the button even though the stored flag is still true; the
            // flag is only replaced when a new response is handled.
            LogHelper.d(logTag, "getIsOpen: button is marked open but cache is invalid")
            return false
        }

        return true
    }

    /**
     * 获取上次请求成功并保存的 Unix 毫秒时间戳
     *
     * @return Unix 毫秒时间戳，如果不存在返回 0
     */
    fun getTimestamp(): Long {
        // This is the same value that saveOpenStatus writes with System.currentTimeMillis.
        val context = getContext()
        if (context == null) {
            LogHelper.w(logTag, "Context is not available when getting timestamp")
            return 0L
        }

        // 0 stands for "never saved"; isCacheValid relies on this by treating any value at or
        // below 0 as missing.
        return PrefsHelper.getLong(
            context,
            spStorageName,
            timestampKey,
            0L
        )
    }

    /**
     * 获取待渲染按钮的信息
     *
     * @return 按钮数据的 JSONObject，如果没有数据返回 null
     */
    fun getButtonData(): JSONObject? {
        // Unlike isOpen, this neither checks the open flag nor cache age, so callers that need
        // both should consult isOpen first.
        val context = getContext() ?: return null

        return try {
            // The stored string is the JSON built in saveButtonInfo, for example
            // {"id":123,"gameButtonId":123,"showRedPoint":true,"url":"…"}.
            val buttonDataString = PrefsHelper.getString(
                context,
                spStorageName,
                buttonDataKey,
                ""
            )

            // A blank or absent entry gives null; a non-JSON string throws inside the constructor
            // and is turned into null by the catch below.
            if (buttonDataString.isBlank()) null else JSONObject(buttonDataString)
        } catch (e: Exception) {
            LogHelper.e(logTag, "Unexpected error when getting button data: ${e.message}", e)
            null
        }
    }

    /**
     * 清空缓存数据
     */
    fun clearCache() {
        // Clearing needs the Context for the preference file, so before any init call this is a
        // no-op.
        val context = getContext()
        if (context == null) {
            LogHelper.w(logTag, "Context has not been initialized, unable to clear cache")
            return
        }

        LogHelper.d(logTag, "Clear cache")
        // After all three keys are removed, getTimestamp returns 0, so the next shouldRequestData
        // call sees no cache.
        PrefsHelper.removeFromFile(context, spStorageName, timestampKey)
        PrefsHelper.removeFromFile(context, spStorageName, isOpenKey)
        PrefsHelper.removeFromFile(context, spStorageName, buttonDataKey)
    }

    /**
     * 强制刷新缓存
     * 清空缓存，使下一次初始化时重新请求数据
     */
    fun forceRefresh() {
        // No request is sent here; fresh data arrives only when initWithRole runs next with the
        // feature enabled.
        LogHelper.d(logTag, "Force refresh - clearing cache and requesting new data")
        clearCache()
    }

    /**
     * 检查并上报充值按钮点击事件
     *
     * 检测到充值按钮点击时，上报第三方按钮点击事件
     *
     * @param url 从收款页面拦截到的 URL
     */
    fun checkAndReportButtonClick(url: String) {
        // Called with URLs intercepted from the payment page; only those carrying
        // pageTriggerSource=gameButton are reported.
        LogHelper.d(logTag, "checkAndReportEnrichmentButtonClick - url: $url")
        // Because isGameButtonUrl has already decoded this URL successfully, the second decode in
        // extractBizReportParam gets input that decodes cleanly.
        if (isGameButtonUrl(url)) {
            LogHelper.d(logTag, "checkAndReportEnrichmentButtonClick - matched keywords")
            // The extracted sdkBizReportParam value fills the sdk_btn_id slot; if the URL has no
            // such parameter, trackButtonEvent sees an empty id and nothing is tracked.
            trackButtonEvent(openLinkType, extractBizReportParam(url))
        }
    }

    /**
     * 判断 URL 是否为充值按钮的 URL
     *
     * 规则：
     * 1. 先对 URL 解码
     * 2. 只认 `pageTriggerSource=gameButton`
     * 3. 其他情况都是非充值按钮
     *
     * @param url 待检查的 URL
     * @return 如果是充值按钮返回 true，否则返回 false
     */
    fun isGameButtonUrl(url: String): Boolean {
        // An empty URL short-circuits before decoding, which avoids a decode and a regex run for
        // nothing.
        if (StringUtils.isEmpty(url)) {
            return false
        }

        // Decoding first means an encoded pair such as pageTriggerSource%3DgameButton nested in
        // another parameter becomes pageTriggerSource=gameButton and is matched as well.
        return try {
            // 先对 URL 解码
            val decodedUrl = URLDecoder.decode(url, "UTF-8")
            // 精确匹配参数：pageTriggerSource=gameButton
            val pageTriggerSource = extractParamByRegex(decodedUrl, pageTriggerSourceKey)
            // The comparison is exact and case-sensitive: pageTriggerSource=gameButton2 captures
            // "gameButton2" and gives false, and a missing parameter gives null and false.
            pageTriggerSource == gameButtonSource

        } catch (e: java.io.UnsupportedEncodingException) {
            LogHelper.e(logTag, "Failed to decode URL: ${e.message}", e)
            false
        } catch (e: IllegalArgumentException) {
            LogHelper.e(logTag, "Failed to decode URL: ${e.message}", e)
            false
        }
    }

    /**
     * 上报充值按钮点击事件
     *
     * @param actionName 操作名称
     * @param btnId 充值按钮 ID
     */
    private fun trackButtonEvent(actionName: String?, btnId: String?) {
        // Both values must be non-empty; since actionName is always the non-empty open_link
        // constant here, the event depends only on the extracted parameter.
        if (StringUtils.isNotEmpty(actionName) && StringUtils.isNotEmpty(btnId)) {
            // Capacity 4 leaves room for the three entries put below.
            val data = ArrayMap<String, Any?>(4)
            data["action_type"] = actionName
            data["sdk_btn_id"] = btnId
            // The flow id links this click to the purchase flow that FlowTrackManager tracks,
            // creating one if none exists yet.
            data["flowId"] = FlowTrackManager.getOrCreatePurchaseFlowId()  // 关联购买流程
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", thirdButtonType, data)
        }
    }

    /**
     * 设置 Context 和 StoreArea
     *
     * 保存应用级别的 Context 引用，用于后续的 SharedPreferences 存取；
     * storeArea 不为 null 时同时更新 storeArea。
     *
     * @param appContext  Context（优先保存其 ApplicationContext）
     * @param storeArea   商店地区信息，为 null 时保持原值
     */
    fun initStoreArea(appContext: Context, storeArea: String?) {
        // Unlike initWithRole, this only stores state and never triggers a request.
        LogHelper.d(logTag, "initStoreArea storeArea: $storeArea")

        // 使用 ApplicationContext 避免 Activity 泄漏
        contextRef = WeakReference(appContext.applicationContext ?: appContext)
        // A null storeArea keeps the earlier value, but an empty string overwrites it;
        // initWithRole then sees a blank area and falls back to a billing-config fetch instead of
        // UserInformation.
        if (storeArea != null) {
            this.storeArea = storeArea
        }
    }

    /**
     * 获取缓存过期时间（分钟）
     *
     * @return 过期时间（分钟），如果配置无效返回 0（表示使用默认行为：当天有效）
     */
    private fun getCacheTimeoutMinutes(): Long {
        // 0 tells isCacheExpired to use the same-day rule instead of a minute timeout.
        val context = getContext() ?: return 0L

        // The timeout arrives as a string of whole minutes from the remote SDK settings.
        val timeoutValue = SDKInformation.getInstance()
            .getRiverSDKSettings(context)
            .thirdButtonCacheTimeout

        // A null or empty setting goes straight to the same-day rule without an attempt to parse.
        if (StringUtils.isEmpty(timeoutValue)) {
            return 0L
        }

        return try {
            // toLongOrNull never throws: "30" gives 30, "abc" gives 0, and "-5" gives -5, which
            // isCacheExpired also treats as unset because it is not above 0.
            val minutes = timeoutValue?.toLongOrNull() ?: 0L
            LogHelper.d(logTag, "getCacheTimeoutMinutes: $minutes")
            minutes
        } catch (e: Exception) {
            LogHelper.w(logTag, "Failed to parse cache timeout: $timeoutValue")
            0L
        }
    }

    /**
     * 初始化请求并执行完整流程（设置 Context、检查缓存、必要时请求接口）
     *
     * 该方法会：
     * 1. 检查功能是否启用
     * 2. 检查缓存是否有效
     * 3. 如有必要，使用 storeArea 发起网络请求；storeArea 不可用时先调用 getBillingConfig 查询
     *
     * @param appContext  Context（优先保存其 ApplicationContext）
     * @param roleData    可选的角色信息数据
     */
    fun initWithRole(appContext: Context, roleData: RoleInfo?) {
        // Each call replaces the stored Context, so the latest caller's application context is
        // used for every later preference access.
        LogHelper.d(logTag, "initEnrichmentDataWithRole - roleData: $roleData")

        // 使用 ApplicationContext 避免 Activity 泄漏
        contextRef = WeakReference(appContext.applicationContext ?: appContext)

        // 检查是否应该执行网络请求
        if (!shouldRequestData()) {
            // 功能禁用或缓存有效，不需要请求
            return
        }

        // 检查 storeArea 是否存在
        // 1. 优先使用通过 initStoreArea 设置的 storeArea
        var currentStoreArea = this.storeArea

        // 2. 如果为空，使用 UserInformation 中的 storeArea 作为 fallback
        if (currentStoreArea == null) {
            // This fallback applies only when the field is null; a blank value set through
            // initStoreArea skips it and leads to the billing-config fetch below.
            currentStoreArea = UserInformation.getInstance().storeArea
        }

        // Blank counts as missing here, so an area of "" or "  " is never sent in a request.
        if (currentStoreArea.isNullOrBlank()) {
            // storeArea 不存在，需要调用 getBillingConfig 接口重新查询
            LogHelper.d(logTag, "StoreArea is not available, calling getBillingConfig to query again.")

            // The raw appContext is passed on because BillingConfigFetcher needs it directly; the
            // request itself waits for that asynchronous callback.
            fetchBillingConfig(appContext, roleData)
        } else {
            // storeArea 存在，直接使用进行请求
            LogHelper.d(logTag, "StoreArea exists: $currentStoreArea, triggering request")
            // When this branch runs, the request starts on this call instead of waiting for a
            // callback.
            requestWithStoreArea(currentStoreArea, roleData)
        }
    }

    /**
     * 获取保存的 Context 引用
     *
     * @return Context 引用，如果未初始化返回 null
     */
    private fun getContext(): Context? {
        // Null either before the first init call or after the referenced Context has been
        // collected; every reader below treats both the same way.
        return contextRef?.get()
    }

    /**
     * 调用 BillingConfigFetcher 获取 countryCode，更新 storeArea，并继续初始化流程
     *
     * @param appContext 上下文
     * @param roleData   角色数据
     */
    private fun fetchBillingConfig(appContext: Context, roleData: RoleInfo?) {
        // The callback may arrive later; by then storeArea may have been changed by other calls,
        // and onSuccess overwrites it.
        BillingConfigFetcher.getInstance()
            .getBillingConfig(appContext, object : ResultCallback2<String> {
                // Both error callbacks only log; no cache state is written, so the next
                // initWithRole call tries again.
                override fun onError(resultCode: Int, errorMsg: String?) {
                    LogHelper.e(
                        logTag,
                        "getBillingConfig onError. statusCode: $resultCode, errorMsg: $errorMsg"
                    )
                }

                override fun onFailure(resultCode: Int, errorMsg: String?) {
                    LogHelper.w(
                        logTag,
                        "getBillingConfig onFailure. statusCode: $resultCode, errorMsg: $errorMsg"
                    )
                }

                override fun onSuccess(resultCode: Int, countryCode: String?) {
                    LogHelper.d(
                        logTag,
                        "getBillingConfig onSuccess. statusCode: $resultCode, countryCode: $countryCode"
                    )
                    // A blank country code stops the flow without changing storeArea or the cache.
                    if (countryCode.isNullOrBlank()) {
                        LogHelper.w(logTag, "getBillingConfig returned empty countryCode, skip initialization.")
                        return
                    }
                    // Storing the code means later initWithRole calls find a store area and skip
                    // the billing-config fetch.
                    this@EnrichmentManager.storeArea = countryCode
                    LogHelper.d(logTag, "StoreArea updated from getBillingConfig: $countryCode")
                    // This goes through requestWithStoreArea, which reads the weak Context again
                    // and stops if it has been cleared.
                    dispatchRequest(countryCode, roleData)
                }
            })
    }

    /**
     * 使用指定的 storeArea 发送请求
     *
     * @param currentStoreArea 目标 storeArea
     * @param roleData         角色数据
     */
    private fun requestWithStoreArea(currentStoreArea: String?, roleData: RoleInfo?) {
        // 发送请求
        val context = getContext()
        // Without a Context the package name and the SharedPreferences writes that follow the
        // response are unavailable, so nothing is sent.
        if (context == null) {
            LogHelper.w(logTag, "Context is not available, cannot request enrichment info")
            return
        }

        // The caller's storeArea is passed on explicitly; it can differ from the field when it
        // came from UserInformation.
        requestEnrichmentInfo(context, currentStoreArea, roleData)
    }

    /**
     * 请求收单第三方信息
     *
     * 请求参数：
     * - timeStamp: 发送请求的当前时间戳
     * - gameId: 游戏ID
     * - packageName: 包名
     * - area: 商店地区 id
     * - sign: 签名串（由 deviceBrand + gameId + packageName + storeArea + timeStamp + secretKey 计算）
     *
     * @param context    上下文
     * @param storeArea  商店地区 id
     * @param roleData   角色数据（可选，有角色时传入）
     */
    private fun requestEnrichmentInfo(context: Context, storeArea: String?, roleData: RoleInfo?) {
        // Runs only after shouldRequestData has approved and a non-blank store area is known.
        LogHelper.i(logTag, "requestEnrichmentInfo - start request, storeArea=$storeArea, roleData=$roleData")
        // 构建请求参数
        val packageName = context.packageName
        // The same timeStamp string goes into both the signed string and the body, so the server
        // can rebuild the signature from the body fields plus the secret key.
        val currentTimeStamp = ActivityUtils.currentTimeStamp()
        val deviceBrand = SDKInformation.getInstance().deviceBrand
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val secretKey = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        LogHelper.i(logTag, "requestEnrichmentInfo storeArea=$storeArea, packageName=$packageName")
        // 计算 sign: deviceBrand + gameId + packageName + storeArea + timeStamp + secretKey
        val signString = deviceBrand + gameId + packageName + storeArea + currentTimeStamp + secretKey
        // The secret key enters only the signed input and is never put into the request bundle.
        val signature = SignUtils.sign(signString)

        // 构建请求体
        val requestBundle = Bundle().apply {
            // Field names here are the ones the server reads; role fields, when present, are added
            // after these five.
            putString("timeStamp", currentTimeStamp)
            putString("gameId", gameId)
            putString("packageName", packageName)
            putString("area", storeArea)
            putString("sign", signature)
        }

        // 添加角色数据（有角色时传入）
        addRoleDataToBundle(requestBundle, roleData)

        // 创建请求实体
        val requestEntity = RequestEntity.obtain(requestBundle)

        // 发送请求
        val url = ApiEndpoints.INSTANCE.getMobileOpenInfoPath()
        // The response callbacks run whenever RequestSender delivers them and pass through the
        // dispatch methods.
        RequestSender.getInstance().sendRequest(
            context, url, requestEntity,
            object : JsonCallback<JSONObject> {
                override fun callbackError(errorMsg: String?) {
                    // A network error writes no timestamp, so the cache stays stale and the next
                    // initWithRole call retries.
                    dispatchError(errorMsg ?: "Unknown network error")
                }

                override fun callbackSuccess(response: JSONObject?) {
                    LogHelper.i(logTag, "requestEnrichmentInfo callbackSuccess")
                    // A null body is handled like a network error: logged, with no cache update.
                    if (response != null) {
                        dispatchResponse(response)
                    } else {
                        dispatchError("Response is null")
                    }
                }
            }
        )
    }

    /**
     * 将角色数据添加到请求 Bundle
     *
     * @param requestBundle 请求参数 Bundle
     * @param roleData  角色数据
     */
    private fun addRoleDataToBundle(requestBundle: Bundle, roleData: RoleInfo?) {
        // Without role data no account fields are sent either, even when UserInformation holds a
        // logged-in user.
        if (roleData == null) {
            return
        }

        // 从 UserInformation 单例读取账号信息
        val userId = UserInformation.getInstance().userId
        // Account fields come from the UserInformation singleton, while the role fields come from
        // the roleData argument.
        putIfNotBlank(requestBundle, UserInformation.getInstance().loginAccount, "loginAccount")
        putIfNotBlank(requestBundle, userId, "userId")
        putIfNotBlank(requestBundle, roleData.roleId, "roleId")
        putIfNotBlank(requestBundle, roleData.serverId, "serverId")
        putIfNotBlank(requestBundle, roleData.roleName, "roleName")
        putIfNotBlank(requestBundle, roleData.roleLevel, "roleLevel")
        putIfNotBlank(requestBundle, roleData.castleLevel, "castleLevel")
        putIfNotBlank(requestBundle, roleData.vipLevel, "vipLevel")
        putIfNotBlank(requestBundle, roleData.diamonds, "diamonds")

        LogHelper.d(logTag, "Added role data to request: roleId=${roleData.roleId}, serverId=${roleData.serverId}")
    }

    // 仅在值非空白时写入 Bundle
    private fun putIfNotBlank(requestBundle: Bundle, appendParam: String?, paramKey: String) {
        // Null, empty and whitespace-only values are all dropped, so the server never receives a
        // key with a blank value.
        val value = if (appendParam.isNullOrBlank()) {
            null
        } else {
            appendParam
        }
        // putString is called only for non-null values, so an absent value leaves the key out
        // instead of storing null.
        value?.let { requestBundle.putString(paramKey, it) }
    }

    /**
     * The three dispatch methods forward to one handler each; callbacks reach the request,
     * response and error logic only through them.
     */
    private fun dispatchRequest(storeArea: String?, roleData: RoleInfo?) {
        requestWithStoreArea(storeArea, roleData)
    }

    /**
     * Called only with a non-null response, as checked in callbackSuccess.
     */
    private fun dispatchResponse(response: JSONObject) {
        handleEnrichmentResponse(response)
    }

    /**
     * Only logs; a failure never touches the open flag, the timestamp or the button data.
     */
    private fun dispatchError(errorMsg: String) {
        logRequestFailure(errorMsg)
    }

    /**
     * 处理收单第三方响应
     *
     * 响应格式：
     * {
     *   "result": 1,
     *   "data": {
     *     "btnId": ...,
     *     "srtl": ...,
     *     "isDirectThird": ...,
     *     "transferPage": ...,
     *     "thirdUrl": ...,
     *     "developerName": ...,
     *     "thirdPageVersion": ...,
     *     "transferPageVersion": ...
     *   }
     * }
     *
     * @param response 响应 JSON 对象
     */
    private fun handleEnrichmentResponse(response: JSONObject) {
        // Any exception from the parsing or saving below is logged and swallowed, so the stored
        // state stays as it was before the failing step.
        try {
            // A missing or non-numeric result reads as 0 and takes the "not opened" branch.
            val result = response.optInt("result", 0)

            // Only result 1 can turn the button on; every other value stores isOpen=false with a
            // fresh timestamp.
            if (result == 1) {
                // 开通了收单第三方
                val data = response.optJSONObject("data")
                if (data != null) {
                    val btnId = data.optString("btnId", "")
                    val pageConfig = EnrichmentPageConfig(
                        srtl = data.optString("srtl", ""),
                        developerName = data.optString("developerName", ""),
                        thirdPageVersion = data.optString("thirdPageVersion", ""),
                        transferPageVersion = data.optString("transferPageVersion", ""),
                        isDirectThird = data.optString("isDirectThird", ""),
                        transferPage = data.optString("transferPage", ""),
                        thirdUrl = data.optString("thirdUrl", ""),
                    )

                    LogHelper.d(
                        logTag,
                        "Third pay enabled, btnId=$btnId, srtl=${pageConfig.srtl}, isDirectThird=${pageConfig.isDirectThird}"
                    )

                    // Both btnId and srtl must be non-blank; optString gives "" for missing keys,
                    // so an absent field lands in the else branch.
                    if (btnId.isNotBlank() && pageConfig.srtl.isNotBlank()) {
                        // 保存打开状态
                        saveOpenStatus(true)
                        // 保存按钮信息
                        saveButtonInfo(btnId, pageConfig)
                    } else {
                        LogHelper.w(logTag, "Incomplete data: btnId or srtl is empty")
                        // Only the flag and timestamp are written here; button data saved by an
                        // earlier response stays in preferences.
                        saveOpenStatus(false)
                    }
                } else {
                    LogHelper.w(logTag, "Response data object is null")
                    saveOpenStatus(false)
                }
            } else {
                LogHelper.d(logTag, "Third pay not opened, code=$result")
                // This still stamps the time, so the "off" answer is cached for the same period as
                // a positive one.
                saveOpenStatus(false)
            }
        } catch (e: Exception) {
            // 捕获所有未预期的异常，确保请求失败时不会崩溃
            LogHelper.e(logTag, "Unexpected error in handleEnrichmentResponse: ${e.message}", e)
        }
    }

    /**
     * Errors are logged at warning level and not passed on to any caller.
     */
    private fun logRequestFailure(errorMsg: String) {
        LogHelper.w(logTag, "Request failed: $errorMsg")
    }

    /**
     * 保存按钮信息
     *
     * 将 btnId（转换为整数）和构建的 URL 保存为纯 JSON 格式：
     * {"id": 123, "gameButtonId": 123, "showRedPoint": true, "url": "完整URL"}
     *
     * @param btnId      充值按钮 ID（字符串类型，需要转换为整数）
     * @param pageConfig 第三页面配置信息，包含 srtl, isDirectThird, thirdUrl, transferPage, thirdPageVersion, transferPageVersion
     */
    fun saveButtonInfo(btnId: String, pageConfig: EnrichmentPageConfig) {
        // Called after saveOpenStatus(true), so a failure here sets the flag back to false with a
        // new timestamp.
        try {
            // 将 btnId 转换为整数，格式非法时返回 null
            val btnIdInt = btnId.toIntOrNull()
            // "123" becomes 123, while "12a" or a value beyond Int range gives null and marks the
            // button closed.
            if (btnIdInt == null) {
                LogHelper.w(logTag, "Invalid btnId format: $btnId, cannot convert to integer")
                saveOpenStatus(false)
                return
            }

            // 构建完整的 URL
            val buttonUrl = buildPageUrl(pageConfig)

            // 构建纯 JSON 对象
            val buttonDataJson = JSONObject().apply {
                // The same integer is written under both id and gameButtonId.
                put("id", btnIdInt)
                put("gameButtonId", btnIdInt)
                put("showRedPoint", true)
                put("url", buttonUrl)
            }

            LogHelper.d(logTag, "Save btn info: btnId=$btnId, srtl=${pageConfig.srtl}, buttonData=$buttonDataJson")

            // The JSON is stored as text; getButtonData parses it back into a JSONObject.
            saveButtonData(buttonDataJson.toString())
        } catch (e: Exception) {
            // 捕获所有未预期的异常，确保保存按钮信息失败时不会崩溃
            LogHelper.e(logTag, "Unexpected error when saving btn info: ${e.message}", e)
            // Resets the open flag that handleEnrichmentResponse set just before this call, so
            // isOpen does not report a button without fresh data.
            saveOpenStatus(false)
        }
    }

    /**
     * 构建第三页面/充值收款截图页面URL
     *
     * @param pageConfig 第三页面配置信息
     * @return 完整的第三页面/充值收款截图页面URL
     */
    @Throws(UnsupportedEncodingException::class)
    private fun buildPageUrl(pageConfig: EnrichmentPageConfig): String {
        // Only the resolved base URL is used here; the query string is built entirely from
        // pageConfig.
        val target = EnrichmentPageResolver.resolve(pageConfig)
        // 构建公共参数
        val params = mutableListOf<String>()

        // Each value is form-encoded, so spaces become "+" and "&" becomes "%26", keeping values
        // from splitting the query.
        params.add("srtl=${java.net.URLEncoder.encode(pageConfig.srtl, "UTF-8")}")
        params.add("developerName=${java.net.URLEncoder.encode(pageConfig.developerName, "UTF-8")}")
        // This is the marker that isGameButtonUrl later looks for when the page calls back with
        // its URL.
        params.add("pageTriggerSource=${java.net.URLEncoder.encode("gameButton", "UTF-8")}")
        params.add(
            "thirdPageVersion=${
                java.net.URLEncoder.encode(
                    pageConfig.thirdPageVersion,
                    "UTF-8"
                )
            }"
        )
        params.add(
            "transferPageVersion=${
                java.net.URLEncoder.encode(
                    pageConfig.transferPageVersion,
                    "UTF-8"
                )
            }"
        )

        // 添加 isDirectThird 参数
        params.add("isDirectThird=${java.net.URLEncoder.encode(pageConfig.isDirectThird, "UTF-8")}")

        // 添加 thirdUrl 参数
        if (pageConfig.isDirectThird != "1") {
            // 仅当 isDirectThird 不为 "1" 且 thirdUrl 非空时，才传递 thirdUrl
            if (pageConfig.thirdUrl.isNotEmpty()) {
                // With isDirectThird "1" thirdUrl is never sent; with any other value it is sent
                // only when non-empty, e.g. "0" plus a thirdUrl adds thirdUrl=… to the query.
                params.add("thirdUrl=${java.net.URLEncoder.encode(pageConfig.thirdUrl, "UTF-8")}")
            }
        }
        // Parameters keep the order in which they were added, joined by "&" with no trailing
        // separator.
        val queryString = params.joinToString("&")
        // appendQuery keeps any fragment of the base URL after the new parameters.
        return appendQuery(target.baseUrl, queryString)
    }

    /**
     * Inserts the query before any "#" fragment, so page?a=1#top with query b=2 becomes
     * page?a=1&b=2#top.
     */
    private fun appendQuery(baseUrl: String, queryString: String): String {
        // Only the first "#" splits the URL; everything after it, further "#" included, stays in
        // the fragment.
        val hashIndex = baseUrl.indexOf('#')
        val urlPart = if (hashIndex >= 0) baseUrl.substring(0, hashIndex) else baseUrl
        val hashPart = if (hashIndex >= 0) baseUrl.substring(hashIndex) else ""
        // A trailing "?" gets the query directly, an existing query gets "&", and a URL with no
        // "?" gets a new one.
        val urlWithQuery = when {
            urlPart.endsWith("?") -> urlPart + queryString
            urlPart.contains("?") -> urlPart + "&" + queryString
            else -> urlPart + "?" + queryString
        }
        // Reattaching the fragment last keeps it at the end, where browsers expect it.
        return urlWithQuery + hashPart
    }

    /**
     * 保存按钮数据
     *
     * @param buttonDataString 按钮数据 JSON 字符串
     */
    private fun saveButtonData(buttonDataString: String) {
        // When the Context is gone, saveOpenStatus in the same flow will also return without
        // writing.
        val context = getContext()
        if (context == null) {
            LogHelper.w(logTag, "Context is not available, unable to save button data")
            return
        }
        LogHelper.d(logTag, "Save button data")
        // Overwrites the previous button JSON; the timestamp is written separately by
        // saveOpenStatus.
        PrefsHelper.putString(
            context,
            spStorageName,
            buttonDataKey,
            buttonDataString
        )
    }

    /**
     * 保存打开状态及当前时间戳（统一的辅助方法）
     *
     * @param isOpen 是否打开第三页面
     */
    private fun saveOpenStatus(isOpen: Boolean) {
        // Every handled response, positive or not, passes through here, and it is the only place
        // the timestamp is set.
        val context = getContext()
        if (context == null) {
            LogHelper.w(logTag, "Context is not available, unable to save open status")
            return
        }
        LogHelper.d(logTag, "Save open status: isOpen=$isOpen")
        // The flag and timestamp are written as two separate calls, so they always leave this
        // method together.
        PrefsHelper.putBoolean(context, spStorageName, isOpenKey, isOpen)
        // Stamping with the wall clock means a device clock change can lengthen or shorten the
        // cache life.
        PrefsHelper.putLong(context, spStorageName, timestampKey, System.currentTimeMillis())
    }

    /**
     * 检查缓存是否已过期
     *
     * 缓存过期逻辑（根据远程配置决定）：
     * - 如果配置了过期时间（分钟）：从保存时间起，超过指定时间后过期
     * - 如果未配置：仅在同一天内缓存有效
     *
     * @param timestamp 缓存时间戳
     * @return true 表示已过期，false 表示仍有效
     */
    private fun isCacheExpired(timestamp: Long): Boolean {
        // The timeout is read again on each check, so a changed remote setting affects an existing
        // cache immediately.
        val timeoutMinutes = getCacheTimeoutMinutes()

        // Only a positive timeout uses elapsed time; 0 or negative values fall back to the
        // calendar-day rule.
        return if (timeoutMinutes > 0) {
            // 有配置过期时间：从保存时间起计算
            val ageMillis = System.currentTimeMillis() - timestamp
            // With 30 minutes: 30 * 60 * 1000 = 1,800,000 ms.
            val timeoutMillis = timeoutMinutes * 60 * 1000
            // The boundary counts as expired: 29 minutes old (1,740,000 ms) is still valid,
            // exactly 30 minutes is not.
            val expired = ageMillis >= timeoutMillis
            LogHelper.d(logTag, "Timeout configured: $timeoutMinutes min, age: ${ageMillis / 1000 / 60} min, expired=$expired")
            expired
        } else {
            // 无配置过期时间：按自然日计算，第二天凌晨0点后失效
            val sameDay = isSameDay(timestamp, System.currentTimeMillis())
            // A cache saved at 23:50 expires at 00:10 the next day, though only 20 minutes have
            // passed.
            LogHelper.d(logTag, "No timeout configured, same day check: expired=${!sameDay}")
            !sameDay
        }
    }

    /**
     * 判断两个时间戳是否在同一天
     *
     * @param timestamp1 时间戳1
     * @param timestamp2 时间戳2
     * @return true 表示在同一天，false 表示不在
     */
    private fun isSameDay(timestamp1: Long, timestamp2: Long): Boolean {
        // Calendar.getInstance uses the device's default time zone and locale, so "same day"
        // follows local time.
        val calendar1 = java.util.Calendar.getInstance()
        calendar1.timeInMillis = timestamp1

        val calendar2 = java.util.Calendar.getInstance()
        calendar2.timeInMillis = timestamp2

        // Year, month and day of month are all compared, so the same date in another month or year
        // never matches.
        val sameDay = calendar1.get(java.util.Calendar.YEAR) == calendar2.get(java.util.Calendar.YEAR) &&
                      calendar1.get(java.util.Calendar.MONTH) == calendar2.get(java.util.Calendar.MONTH) &&
                      calendar1.get(java.util.Calendar.DAY_OF_MONTH) == calendar2.get(java.util.Calendar.DAY_OF_MONTH)

        LogHelper.d(logTag, "isSameDay: timestamp1=$timestamp1, timestamp2=$timestamp2, isSame=$sameDay")
        return sameDay
    }

    /**
     * 从 URL 中提取指定参数的值
     * 使用正则表达式匹配 "?param=value"、"&param=value"、"#param=value" 或开头的 "param=value"
     *
     * @param url URL 字符串
     * @param paramName 参数名
     * @return 参数值，如果未找到或为空白则返回 null
     */
    private fun extractParamByRegex(url: String, paramName: String): String? {
        return try {
            // The name is inserted without regex escaping; the names passed here contain only
            // letters.
            val pattern = String.format(
                paramPatternFormat,
                paramName
            )
            // A new Regex is compiled on each call; no pattern is cached.
            val regex = Regex(pattern)
            val matchResult = regex.find(url)

            // 提取捕获组（第一个括号）
            val value = matchResult?.groupValues?.getOrNull(1)?.takeIf { it.isNotBlank() }

            // The prefix group means a name preceded by a letter never matches; for
            // pageTriggerSource only a start, "?", "&" or "#" may come before it.
            if (value != null) {
                LogHelper.d(logTag, "extractParamByRegex: found $paramName=$value")
            } else {
                LogHelper.d(logTag, "extractParamByRegex: parameter $paramName not found")
            }

            // The value stops at the next "&" or "#"; a whitespace-only value is replaced by null
            // above.
            value
        } catch (e: Exception) {
            LogHelper.e(logTag, "Failed to extract parameter by regex: ${e.message}", e)
            null
        }
    }

    /**
     * 从拦截到的 URL 中提取 sdkBizReportParam 参数
     * 先对 URL 解码再提取
     *
     * @param interceptedUrl 拦截到的 URL
     * @return sdkBizReportParam 参数值，未找到或解码失败时返回 null
     */
    private fun extractBizReportParam(interceptedUrl: String): String? {
        // Only this method's decode matters for the reported value: "a+b" in the URL is reported
        // as "a b".
        return try {
            // The whole URL is decoded, so an encoded "%26" inside the value becomes "&" and ends
            // the captured value there.
            val decodedUrl = URLDecoder.decode(interceptedUrl, "UTF-8")
            // The first occurrence of the parameter wins if the URL contains it more than once.
            extractParamByRegex(decodedUrl, sdkBizReportParamKey)
        } catch (e: java.io.UnsupportedEncodingException) {
            LogHelper.e(logTag, "Failed to decode URL: ${e.message}", e)
            null
        }
    }
}

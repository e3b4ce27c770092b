/*
 * Runs the lottery-style activity purchase flow between an H5 page and the presenter, turning the
 * page's JSON parameters into presenter calls and sending the presenter's JSON reply back through
 * context.callbackToJS. onPurchaseFailed drives presenter.queryProduct. onPurchaseSucceeded first
 * validates through queryProduct, which only builds a PurchaseValidationResult and neither reports
 * nor calls back, and then calls presenter.startPurchase. Whenever parsing or validation fails, or
 * a reply's result is not 1, reportIapFailure sends a "web_iap_failed" event to RiverDataMonitor.
 * That event carries role fields taken from bindData, or else the raw JSON, merged with
 * reportData. The class keeps no mutable fields: per-request values travel through lambda captures
 * into the result handlers.
 */
package com.valtelin.sdk.iap

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.common.utils.ToastUtil
import com.valtelin.sdk.core.monitor.RiverDataMonitor
import com.valtelin.sdk.core.purchase.model.PopupInfo
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.popupprefs.PopupTrackEventUtils
import com.valtelin.sdk.prefs.RoleInfo
import org.json.JSONObject

/**
 * 普通（抽奖）活动场景的 IAP 策略。
 *
 * <p>处理流程：
 * <pre>
 *  onPurchaseFailed:
 *    1. 解析 jsonParams（catch Exception → JSON 异常时上报 errorCode=-16）
 *    2. 提取 callback / productId / purchaseType / activityId / cpProductId / remark / roleData / reportData
 *    3. 调用 presenter.queryProduct(activity, callback, purchaseType, productId, ResultCallback)
 *    4. 回调内部解析 callbackParams JSON，上报数据监控，回调给 H5
 *
 *  onPurchaseSucceeded:
 *    1. 构建 reportData / productId / activityId / remark / cpProductId
 *    2. 调用 queryProduct(jsonParams, context) —— 校验 + 组装 PurchaseInfo（静默：不上报、不回调）
 *    3. 若校验失败：上报 + 回调 + Toast，直接 return
 *    4. 若校验成功：调用 presenter.startPurchase(activity, callback, purchaseInfo, FinishListener)
 *    5. FinishListener 回调内部解析 callbackParams JSON，上报 + 回调给 H5
 * </pre>
 */
class NormalIapActivityStrategy : IapActivityStrategy {

    private val logTag = "NormalIAPActivityStrategy"

    /** 校验结果容器。 */
    data class PurchaseValidationResult(
        val isSuccess: Boolean,
        val callbackMethod: String,
        val purchaseInfo: PurchaseInfo?,
        val errorCode: Int,
        val errorMsg: String
    ) {
        /**
         * Derived from isSuccess, so the two flags can never disagree.
         */
        val isFailure: Boolean get() = !isSuccess

        companion object {
            /**
             * Success uses errorCode 1, the same value the result handlers treat as a successful
             * presenter reply.
             */
            fun success(callbackMethod: String, purchaseInfo: PurchaseInfo) = PurchaseValidationResult(
                isSuccess = true,
                callbackMethod = callbackMethod,
                purchaseInfo = purchaseInfo,
                errorCode = 1,
                errorMsg = "success"
            )

            /**
             * purchaseInfo is always null here, so callers must check isFailure before using
             * purchaseInfo with !!.
             */
            fun failure(callbackMethod: String, errorCode: Int, errorMsg: String) = PurchaseValidationResult(
                isSuccess = false,
                callbackMethod = callbackMethod,
                purchaseInfo = null,
                errorCode = errorCode,
                errorMsg = errorMsg
            )
        }
    }

    // ========================================================================
    // onPurchaseFailed
    // ========================================================================

    override fun onPurchaseFailed(context: IAPActivityStrategyContext, jsonParams: String?) {
        LogHelper.i(logTag, "queryProductDetails params = " + jsonParams)

        // jsonObject stays null for empty or malformed input; that null decides which branch runs
        // below.
        var jsonObject: JSONObject? = null
        if (!jsonParams.isNullOrEmpty()) {
            try {
                jsonObject = JSONObject(jsonParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(logTag, "queryProductDetails error = $e")
            }
        }
        // Computed before the null check, yet the else branch below reports with null instead of
        // this value.
        val reportData = PopupTrackEventUtils.parseReportData(jsonObject)

        // Only a parsed object reaches the presenter. Otherwise the request is reported with code
        // -16 and empty identifiers, and H5 gets no callback.
        if (jsonObject != null) {
            val callback = jsonObject.optString("callback")
            val productId = jsonObject.optString("productId")
            val purchaseType = jsonObject.optString("purchaseType")
            val activityId = jsonObject.optString("activityId")
            val cpProductId = jsonObject.optString("cpProductId")
            val remark = jsonObject.optString("remark")

            // 构建角色数据（从 bindData 解析）
            val roleData = buildRoleData(jsonObject)

            // Looked up here so the handler's catch block has a ready message if handling the
            // reply throws.
            val queryProductErrorMsg = ResourceUtils.getString(context.activity, "r1_gp_query_exception")

            // The lambda captures the fields extracted above so the handler can report the failure
            // with them.
            context.presenter.queryProduct(
                context.activity,
                callback,
                purchaseType,
                productId
            ) { callbackMethod, callbackParams ->
                handleQueryProductResult(
                    activityId, productId, cpProductId, remark,
                    jsonParams, roleData, reportData, context,
                    queryProductErrorMsg, callbackMethod, callbackParams
                )
            }
        } else {
            // JSON 为空或解析失败
            reportIapFailure(
                activityId = "",
                productId = "",
                cpProductId = "",
                remark = "",
                errorCode = -16,
                errorMsg = "非法JSON参数！",
                originalJsonParams = jsonParams,
                roleData = null,
                reportData = null
            )
        }
    }

    /**
     * presenter.queryProduct 的回调处理。
     * 解析 callbackParams，上报数据监控，调用 callbackToJS 回调给 H5。
     */
    private fun handleQueryProductResult(
        activityId: String,
        productId: String,
        cpProductId: String,
        remark: String,
        originalJsonParams: String?,
        roleData: RoleInfo?,
        reportData: Map<String, Any?>?,
        context: IAPActivityStrategyContext,
        queryProductErrorMsg: String,
        callbackMethod: String,
        callbackParams: String
    ) {
        try {
            // Malformed callbackParams throws here and goes to the catch block, which reports -18
            // and sends H5 a built error response.
            val responseObj = JSONObject(callbackParams)
            val resultStr = responseObj.optString("result")
            val msg = responseObj.optString("msg")

            // 检查是否处理失败
            var resultCode = -18
            try {
                // For example, "1" gives 1 and nothing is reported, while "0" is reported as 0. An
                // empty or non-numeric result such as "ok" throws, leaves -18 in place, and is
                // reported as -18.
                resultCode = resultStr.toInt()
            } catch (e: Exception) {
                // 解析异常，保持默认值
            }

            if (resultCode != 1) {
                // result != 1 表示处理失败，需要上报数据监控
                reportIapFailure(
                    activityId, productId, cpProductId, remark,
                    resultCode, msg,
                    originalJsonParams, roleData, reportData
                )
            }

            // 回调给 H5
            if (callbackMethod.length > 0) {
                // The original callbackParams are forwarded unchanged, failed or not, but only
                // when a callback name exists. The catch path below calls back even with an empty
                // name.
                context.callbackToJS("queryProductDetails", callbackMethod, callbackParams)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "queryProductDetails callback error:$e")
            // The exception text becomes the reported message, while H5 receives the localized
            // message looked up earlier.
            reportIapFailure(
                activityId, productId, cpProductId, remark,
                -18, e.toString(),
                originalJsonParams, roleData, reportData
            )
            context.callbackToJS(
                "queryProductDetails",
                callbackMethod,
                context.buildErrorResponse(-18, queryProductErrorMsg)
            )
        }
    }

    // ========================================================================
    // onPurchaseSucceeded
    // ========================================================================

    override fun onPurchaseSucceeded(context: IAPActivityStrategyContext, jsonParams: String?) {
        LogHelper.i(logTag, "startInAppPurchase params = " + jsonParams)

        // This parse serves only the reporting fields; queryProduct parses jsonParams again on its
        // own.
        var jsonObject: JSONObject? = null
        if (!jsonParams.isNullOrEmpty()) {
            try {
                jsonObject = JSONObject(jsonParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(logTag, "queryProductDetails error = $e")
            }
        }
        val reportData = PopupTrackEventUtils.parseReportData(jsonObject)

        // The ?: "" fallbacks keep these values non-null when parsing failed, which
        // reportIapFailure needs.
        val productId = jsonObject?.optString("productId") ?: ""
        val activityId = jsonObject?.optString("activityId") ?: ""
        val remark = jsonObject?.optString("remark") ?: ""
        val cpProductId = jsonObject?.optString("cpProductId") ?: ""

        // 校验参数并构建 PurchaseInfo（静默：不上报、不回调 H5）
        val validationResult = queryProduct(jsonParams, context)
        // Role data is built only for reporting; the purchase's own role fields come from
        // parsePurchaseInfo.
        val roleData = buildRoleData(jsonObject)

        if (validationResult.isFailure) {
            // 校验失败：上报 + 回调 H5 + Toast，直接返回
            reportIapFailure(
                activityId, productId, cpProductId, remark,
                validationResult.errorCode, validationResult.errorMsg,
                jsonParams, roleData, reportData
            )

            // The callback name is empty when the JSON was empty, invalid or had no callback, so
            // the user sees a toast instead of H5 getting an error callback.
            if (validationResult.callbackMethod.length > 0) {
                context.callbackToJS(
                    "startInAppPurchase",
                    validationResult.callbackMethod,
                    context.buildErrorResponse(validationResult.errorCode, validationResult.errorMsg)
                )
            } else {
                ToastUtil.toastByData(context.activity, validationResult.errorMsg)
            }

            LogHelper.w(logTag, "Purchase failed: errorCode=${validationResult.errorCode}, errorMsg=${validationResult.errorMsg}")
            // Return early so the presenter is never asked to purchase with a null purchaseInfo.
            return
        }

        // 校验成功：调用 presenter 启动购买
        context.presenter.startPurchase(
            context.activity,
            validationResult.callbackMethod,
            validationResult.purchaseInfo!!
        ) { result, resultJSONString ->
            handleStartPurchaseResult(
                activityId, productId, cpProductId, remark,
                jsonParams, roleData, reportData, context,
                validationResult, result, resultJSONString
            )
        }
    }

    /**
     * presenter.startPurchase 的回调处理。
     * 解析 resultJSONString，上报数据监控，调用 callbackToJS。
     */
    private fun handleStartPurchaseResult(
        activityId: String,
        productId: String,
        cpProductId: String,
        remark: String,
        originalJsonParams: String?,
        roleData: RoleInfo?,
        reportData: Map<String, Any?>?,
        context: IAPActivityStrategyContext,
        validationResult: PurchaseValidationResult,
        result: String,
        resultJSONString: String
    ) {
        try {
            // Invalid resultJSONString throws here and is handled in the catch block with code
            // -19.
            val resultJsonObject = JSONObject(resultJSONString)
            val status = resultJsonObject.optString("result")
            val msg = resultJsonObject.optString("msg")

            // 检查是否处理失败
            var resultCode = -18
            try {
                // Same rule as the query handler: a missing or non-numeric result stays at -18 and
                // is reported.
                resultCode = status.toInt()
            } catch (e: Exception) {
                // 解析异常，保持默认值
            }

            if (resultCode != 1) {
                LogHelper.w(logTag, "startInAppPurchase failed: result=$status")
                reportIapFailure(
                    activityId, productId, cpProductId, remark,
                    resultCode, msg,
                    originalJsonParams, roleData, reportData
                )
            }

            // The presenter's JSON goes to H5 unchanged, success or failure, so the page sees the
            // presenter's own result and msg.
            context.callbackToJS("startInAppPurchase", validationResult.callbackMethod, resultJSONString)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "startInAppPurchase callback error:$e")
            // Built before reporting so H5 and the monitor get the same code and text.
            val errorJSONString = context.buildErrorResponse(-19, e.toString())
            reportIapFailure(
                activityId, productId, cpProductId, remark,
                -19, e.toString(),
                originalJsonParams, roleData, reportData
            )
            context.callbackToJS("startInAppPurchase", validationResult.callbackMethod, errorJSONString)
        }
    }

    // ========================================================================
    // queryProduct（静默：不上报、不回调）
    // ========================================================================

    override fun queryProduct(jsonParams: String?, context: IAPActivityStrategyContext): PurchaseValidationResult {
        // 1. 校验 jsonParams 非空
        if (jsonParams.isNullOrEmpty()) {
            // Returns with an empty callback name, which makes onPurchaseSucceeded toast rather
            // than call back.
            LogHelper.w(logTag, "validateAndBuildPurchaseInfo jsonParams is empty!")
            return PurchaseValidationResult.failure("", -19, "非法JSON参数！")
        }

        // 2. 解析 JSON（捕获异常）
        val jsonObject = try {
            // The try expression either yields the object or returns the -19 failure from the
            // whole function.
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "validateAndBuildPurchaseInfo Exception = $e")
            return PurchaseValidationResult.failure("", -19, "非法JSON参数！")
        }

        // 3. 校验 callbackMethod
        val callbackMethod = jsonObject.optString("callback")
        if (callbackMethod.isEmpty()) {
            // Without a callback name the -20 result is still returned, so the caller falls back
            // to a toast.
            LogHelper.w(logTag, "validateAndBuildPurchaseInfo callbackMethod is empty!")
            return PurchaseValidationResult.failure(callbackMethod, -20, "参数不完整，缺少必要参数！")
        }

        // 4. 构建 PurchaseInfo
        val purchaseInfo = parsePurchaseInfo(jsonObject, context)

        // 5. 校验 PurchaseInfo 完整性
        if (!verifyPurchase(purchaseInfo)) {
            // Failure here carries the callback name, so H5 is told through its callback with code
            // -20.
            LogHelper.w(logTag, "validateAndBuildPurchaseInfo purchaseInfo validation failed: $purchaseInfo")
            return PurchaseValidationResult.failure(callbackMethod, -20, "参数不完整，缺少必要参数！")
        }

        // Only this path yields a non-null purchaseInfo.
        return PurchaseValidationResult.success(callbackMethod, purchaseInfo)
    }

    // ========================================================================
    // 公共辅助方法
    // ========================================================================

    /**
     * 上报 IAP 失败数据到 RiverDataMonitor。
     */
    private fun reportIapFailure(
        activityId: String,
        productId: String,
        cpProductId: String,
        remark: String,
        errorCode: Int,
        errorMsg: String,
        originalJsonParams: String?,
        roleData: RoleInfo?,
        reportData: Map<String, Any?>?
    ) {
        // Fixed keys go in first, so they take precedence when reportData is merged below.
        val reportMap = HashMap<String, Any>()
        reportMap["activityId"] = activityId
        reportMap["productId"] = productId
        reportMap["cpProductId"] = cpProductId
        reportMap["remark"] = remark
        reportMap["errorCode"] = errorCode
        reportMap["msg"] = errorMsg

        // 尝试获取角色数据，失败则使用原始 jsonParams
        if (isRoleDataValid(roleData)) {
            // The !! holds because isRoleDataValid has just confirmed roleData is non-null.
            reportMap["roleId"] = roleData!!.roleId
            reportMap["serverId"] = roleData.serverId
            reportMap["roleLevel"] = roleData.roleLevel
        } else {
            // Without usable role data the raw request is attached instead, or an empty string if
            // there was none.
            reportMap["jsonParams"] = originalJsonParams ?: ""
        }

        // 合并投放数据
        if (reportData != null) {
            // Merge reportData into the event, skipping null values and keys already present. For
            // example, a reportData entry "productId" does not overwrite the value set above.
            for ((key, value) in reportData) {
                if (value != null && !reportMap.containsKey(key)) {
                    reportMap[key] = value
                }
            }
        }

        // Every failure path in this class ends here with the same event category and name.
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "web_iap_failed", reportMap)
    }

    /**
     * 检查角色数据是否有效。
     */
    private fun isRoleDataValid(roleData: RoleInfo?): Boolean {
        // roleLevel is sent but not required; only roleId and serverId decide validity.
        return roleData != null
                && StringUtils.isNotEmpty(roleData.roleId)
                && StringUtils.isNotEmpty(roleData.serverId)
    }

    /**
     * 从 JSON 参数构建角色数据。
     */
    private fun buildRoleData(params: JSONObject?): RoleInfo? {
        // Null input, missing bindData and unparseable bindData all return null rather than an
        // empty RoleInfo.
        if (params == null) return null

        val bindData = params.optString("bindData")
        LogHelper.i(logTag, "buildRoleData bindData=$bindData")

        var bindDataJsonObject: JSONObject? = null
        if (bindData.length > 0) {
            try {
                bindDataJsonObject = JSONObject(bindData)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(logTag, "buildRoleData error = $e")
            }
        } else {
            LogHelper.w(logTag, "buildRoleData bindData is empty!")
        }

        // Parse errors were only logged above, so they end here as null.
        if (bindDataJsonObject == null) return null

        val roleData = RoleInfo()
        roleData.roleId = bindDataJsonObject.optString("role_id")
        roleData.roleLevel = bindDataJsonObject.optString("role_level")
        roleData.roleName = bindDataJsonObject.optString("role_name")
        // The JSON key server_sid fills serverId, the field isRoleDataValid checks.
        roleData.serverId = bindDataJsonObject.optString("server_sid")

        return roleData
    }

    /**
     * 从 JSON 参数构建购买信息。
     */
    override fun parsePurchaseInfo(params: JSONObject, context: IAPActivityStrategyContext): PurchaseInfo {
        val purchaseTypeStr = params.optString("purchaseType")
        // Only the exact string "2" means subscription; "1", an empty value or "sub" all give
        // purchaseType 1.
        val isSubscription = "2" == purchaseTypeStr
        // Any value other than 2 maps to 1. For example, a missing key gives the default 1, 3
        // gives 1, and 2 stays 2.
        val consumeMode = if (params.optInt("consumeMode", 1) == 2) 2 else 1
        val purchaseType = if (isSubscription) 2 else 1

        val bindData = params.optString("bindData")
        LogHelper.i(logTag, "buildPurchaseInfo bindData=$bindData")

        // If bindData is missing or invalid the object stays null, so every role field below is
        // set to null.
        var bindDataJsonObject: JSONObject? = null
        if (bindData.length > 0) {
            try {
                bindDataJsonObject = JSONObject(bindData)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(logTag, "buildPurchaseInfo error = $e")
            }
        } else {
            LogHelper.w(logTag, "buildPurchaseInfo bindData is empty!")
        }

        val purchaseInfo = PurchaseInfo().apply {
            // Every purchase built here is tagged with the channel source "activity".
            channelSource = "activity"
            this.purchaseType = purchaseType
            this.consumeMode = consumeMode
            productId = params.optString("productId")
            cpProductId = params.optString("cpProductId")
            remark = params.optString("remark")
            userId = params.optString("uid")
            loginAccount = params.optString("loginAccount")

            roleId = bindDataJsonObject?.optString("role_id")
            roleLevel = bindDataJsonObject?.optString("role_level")
            roleName = bindDataJsonObject?.optString("role_name")
            serverId = bindDataJsonObject?.optString("server_sid")

            val popupInfo = PopupInfo().apply {
                activityId = params.optString("activityId")
                tcaActionId = params.optString("tcaActionId")
                // reportData is parsed again from params, so the purchase carries its own copy of
                // the tracking data.
                reportData = PopupTrackEventUtils.parseReportData(params)
            }
            this.popupInfo = popupInfo
        }
        return purchaseInfo
    }

    /**
     * 验证购买信息是否完整。
     */
    override fun verifyPurchase(purchaseInfo: PurchaseInfo): Boolean {
        // Needs six string fields plus popupInfo.activityId. roleLevel, roleName, purchaseType and
        // consumeMode are not checked, so a request without role_id or server_sid in bindData is
        // rejected.
        return StringUtils.isNotEmpty(purchaseInfo.userId)
                && StringUtils.isNotEmpty(purchaseInfo.loginAccount)
                && StringUtils.isNotEmpty(purchaseInfo.roleId)
                && StringUtils.isNotEmpty(purchaseInfo.serverId)
                && StringUtils.isNotEmpty(purchaseInfo.productId)
                && StringUtils.isNotEmpty(purchaseInfo.cpProductId)
                && purchaseInfo.popupInfo != null
                && StringUtils.isNotEmpty(purchaseInfo.popupInfo!!.activityId)
    }
}

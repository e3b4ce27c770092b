/*
 * Handles the popup page's in-app purchase requests from JavaScript: a product-details query and a
 * purchase start. Each request arrives as a JSON string. It is parsed and checked, then handed to
 * context.presenter, whose callback sends the raw response back through context.callbackToJS to
 * the JS method named in the request's "callback" field. For purchases, queryProduct builds and
 * checks a PurchaseInfo through parsePurchaseInfo and verifyPurchase, and onPurchaseSucceeded acts
 * on the resulting success or failure. Failures are reported through context.popupMgr against
 * context.triggerPopupInfo, which must be non-null when a failure is reported, using codes -16 to
 * -21 or the code from a query response.
 */
package com.valtelin.sdk.deeplinkpurchase

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.common.utils.ToastUtil
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.purchase.model.PopupInfo
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.iap.IAPActivityStrategyContext
import com.valtelin.sdk.iap.IapActivityStrategy
import com.valtelin.sdk.iap.NormalIapActivityStrategy.PurchaseValidationResult
import com.valtelin.sdk.util.StringUtils
import com.valtelin.sdk.popupprefs.PopupTrackEventUtils
import org.json.JSONObject

/**
 * 弹窗页面的IAP支付策略
 */
open class PopupIapActivityStrategy : IapActivityStrategy {

    /**
     * Tag passed to every LogHelper call in this class.
     */
    private val logTag = "PopupIAPActivityStrategy"

    /**
     * 处理商品查询
     *
     * @param context 策略上下文
     * @param jsonParams JSON参数
     */
    override fun onPurchaseFailed(context: IAPActivityStrategyContext, jsonParams: String?) {
        // Runs the product-details query: it parses jsonParams, checks the callback and productId
        // fields, then asks the presenter to query and passes the answer to
        // handleProductDetailsResponse.
        LogHelper.i(logTag, "queryProductDetails tcaActionId=${context.triggerPopupInfo?.tcaActionId} jsonParams = $jsonParams")

        // 1. 解析JSON
        val json = if (!jsonParams.isNullOrEmpty()) {
            // A malformed string makes the JSONObject constructor throw; the exception is logged
            // and turned into null, so it falls into the same branch as empty input below.
            try {
                JSONObject(jsonParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(logTag, "queryProductDetails error = $e")
                null
            }
        } else null

        // Null, empty or unparsable input ends here with code -16; no JS callback name is known
        // yet, so trackShowFailedAndCallback both reports the failure and answers.
        if (json == null) {
            // 非法JSON
            context.popupMgr?.trackShowFailedAndCallback(
                triggerPopupInfo = context.triggerPopupInfo!!,
                errorCode = -16,
                errorMsg = "非法JSON参数！",
                ext = mutableMapOf("jsonParams" to (jsonParams ?: ""))
            )
            return
        }

        // 2. 提取参数
        val callbackMethod = json.optString("callback")
        // optString returns an empty string for an absent key, so a missing field shows up as ""
        // in the checks below, never as null.
        val productIds = json.optString("productId")
        // purchaseType is passed to the presenter as given, without a check; an absent key yields
        // an empty string.
        val purchaseType = json.optString("purchaseType")

        // 3. 参数校验
        if (callbackMethod.isEmpty()) {
            // With no callback name there is no JS method to answer, so the -17 failure goes
            // through trackShowFailedAndCallback; its ext is a copy of the trigger's extParams
            // plus jsonParams, or a map holding only jsonParams when extParams is null.
            LogHelper.w(logTag, "queryProductDetails tcaActionId=${context.triggerPopupInfo?.tcaActionId} callbackMethod is empty!")

            // 缺少callback
            context.popupMgr?.trackShowFailedAndCallback(
                triggerPopupInfo = context.triggerPopupInfo!!,
                errorCode = -17,
                errorMsg = "参数不完整，缺少必要参数！",
                ext = context.triggerPopupInfo?.extParams?.toMutableMap()?.apply {
                    put("jsonParams", jsonParams)
                } as Map<String, Any>? ?: mutableMapOf("jsonParams" to (jsonParams ?: ""))
            )
            return
        }

        if (productIds.isEmpty()) {
            // Unlike the missing-callback case, a callback name exists here, so the -17 failure is
            // both reported and sent back to that JS method as an error response.
            LogHelper.w(logTag, "queryProductDetails tcaActionId=${context.triggerPopupInfo?.tcaActionId} productIds is empty!")

            // 缺少productId
            reportError(
                context = context,
                errorCode = -17,
                errorMsg = "参数不完整，缺少必要参数！",
                originalJsonParams = jsonParams
            )

            // 3.2 返回错误给JS
            context.callbackToJS(
                "queryProductDetails",
                callbackMethod,
                context.buildErrorResponse(-17, "参数不完整，缺少必要参数！")
            )
            return
        }

        // 4. 查询商品详情
        context.presenter.queryProductDetails(
            context = context.activity,
            callbackMethod = callbackMethod,
            purchaseType = purchaseType,
            productIds = productIds,
            callback = { jsMethod, responseParams ->
                handleProductDetailsResponse(
                    context = context,
                    jsonParams = jsonParams,
                    callbackMethod = callbackMethod,
                    jsMethod = jsMethod,
                    responseParams = responseParams
                )
            }
        )
    }

    /**
     * 处理商品详情查询回调
     *
     * @param context 策略上下文
     * @param jsonParams 原始JSON参数
     * @param callbackMethod 回调方法
     * @param jsMethod JS方法名
     * @param responseParams 响应参数
     */
    private fun handleProductDetailsResponse(
        context: IAPActivityStrategyContext,
        jsonParams: String?,
        callbackMethod: String,
        jsMethod: String,
        responseParams: String
    ) {
        // An exception from parsing responseParams or from the JS callback lands in the catch
        // below and is reported with code -18.
        try {
            // 1. 解析响应
            val json = JSONObject(responseParams)
            val result = json.optString("result")
            // A non-numeric or empty result maps to -18. For example, result "1" counts as
            // success, "0" is reported with code 0, and "abc" is reported with -18.
            val resultInt = try { result.toInt() } catch (e: Exception) { -18 }

            // 2. 判断成功/失败
            if (resultInt != 1) {
                // 查询失败
                reportError(
                    context = context,
                    errorCode = resultInt,
                    errorMsg = json.optString("msg"),
                    originalJsonParams = jsonParams
                )
            }

            // 3. 回调给JS
            val callback = context.callbackToJS
            // The raw responseParams go to JS whether or not the query succeeded, so the page
            // reads the result field itself.
            callback("queryProductDetails", callbackMethod, responseParams)

        } catch (e: Exception) {
            // After the -18 report the page still receives the original responseParams under the
            // same callback name.
            e.printStackTrace()
            LogHelper.e(logTag, "queryProductDetails tcaActionId=${context.triggerPopupInfo?.tcaActionId} callback error:$e")

            // 处理异常
            reportError(
                context = context,
                errorCode = -18,
                errorMsg = e.toString(),
                originalJsonParams = jsonParams
            )

            // 回调错误
            context.callbackToJS(
                "queryProductDetails",
                callbackMethod,
                responseParams
            )
        }
    }

    /**
     * 处理开始支付
     *
     * @param context 策略上下文
     * @param jsonParams JSON参数
     */
    override fun onPurchaseSucceeded(context: IAPActivityStrategyContext, jsonParams: String?) {
        // Starts a purchase: queryProduct checks jsonParams and builds the PurchaseInfo, then the
        // presenter runs the purchase and handleStartInAppPurchaseResponse sends its answer to JS.
        LogHelper.i(logTag, "startInAppPurchase tcaActionId=${context.triggerPopupInfo?.tcaActionId} jsonParams=$jsonParams")

       val result = queryProduct(jsonParams, context)

        // 2. 检查是否成功
        if (result.isFailure) {
            // 2.1 记录日志
            LogHelper.i(logTag, "startInAppPurchase purchase params invalid! errorCode:${result.errorCode} errorMsg:${result.errorMsg}")
            LogHelper.i(logTag, "startInAppPurchase purchaseInfo:${result.purchaseInfo}")

            // 2.2 上报校验失败
            reportError(
                context = context,
                errorCode = result.errorCode,
                errorMsg = result.errorMsg,
                originalJsonParams = jsonParams
            )

            // 2.3 返回JS错误
            val errorText = "[${result.errorCode}]" + ResourceUtils.getString(context.activity, "r1_gp_billing_exception")
            // queryProduct returns an empty callbackMethod for -19 failures and for a missing
            // callback, so those cases can only show a toast, while a -20 from verifyPurchase
            // keeps the name and answers JS. Example: a failed verify gives errorText "[-20]"
            // followed by the localized r1_gp_billing_exception text.
            if (result.callbackMethod.length > 0) {
                context.callbackToJS(
                    "startInAppPurchase",
                    result.callbackMethod,
                    context.buildErrorResponse(result.errorCode, errorText)
                )
            } else {
                ToastUtil.toastByData(context.activity,errorText)
            }

            return
        }

        // 3. 开始支付
        try {
            // If startPurchase throws, the failure is reported as -21 and JS is answered with an
            // error response under the callback name already checked.
            context.presenter.startPurchase(
                context = context.activity,
                callbackMethod = result.callbackMethod,
                purchaseInfo = result.purchaseInfo,
                callback = { jsMethod, responseParams ->
                    handleStartInAppPurchaseResponse(
                        context = context,
                        validationResult = result,
                        jsMethod = jsMethod,
                        responseParams = responseParams
                    )
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "startInAppPurchase tcaActionId=${context.triggerPopupInfo?.tcaActionId} callback error:$e")

            // 处理支付异常
            val errorText = "[-21]" + ResourceUtils.getString(context.activity, "r1_gp_billing_exception")
            // buildErrorResponse wraps code -21 and the localized text into the error payload
            // passed to JS.
            val safeErrorText = context.buildErrorResponse(-21, errorText)

            reportError(
                context = context,
                errorCode = -21,
                errorMsg = e.toString(),
                originalJsonParams = jsonParams
            )

            context.callbackToJS(
                "startInAppPurchase",
                result.callbackMethod,
                safeErrorText
            )
        }
    }

    /**
     * 处理支付回调
     *
     * @param context 策略上下文
     * @param validationResult 校验结果，提供原始回调方法
     * @param jsMethod JS方法名
     * @param responseParams 响应参数
     */
    private fun handleStartInAppPurchaseResponse(
        context: IAPActivityStrategyContext,
        validationResult: PurchaseValidationResult,
        jsMethod: String,
        responseParams: String
    ) {
        // The answer goes to the callback name kept in validationResult, and responseParams pass
        // through unchanged.
        val callback =context.callbackToJS
        callback("startInAppPurchase", validationResult.callbackMethod, responseParams)
    }


    /**
     * 校验并构建purchaseInfo
     *
     * @param jsonParams JSON参数
     * @param context 策略上下文
     * @return 校验结果
     */
    override fun queryProduct(jsonParams: String?, context: IAPActivityStrategyContext): PurchaseValidationResult {
        // 1. 空参数
        if (jsonParams.isNullOrEmpty()) {
            // Null or empty input fails with -19 and an empty callbackMethod, which makes
            // onPurchaseSucceeded fall back to a toast.
            LogHelper.w(logTag, "validateAndBuildPurchaseInfo jsonParams is empty!")
            return PurchaseValidationResult.failure(
                callbackMethod = "",
                errorCode = -19,
                errorMsg = "非法JSON参数！"
            )
        }

        // 2. 解析JSON
        val json = try {
            // A parse error returns the same -19 failure from inside the catch, so json is never
            // null past this point.
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(logTag, "validateAndBuildPurchaseInfo Exception = $e")
            return PurchaseValidationResult.failure(
                callbackMethod = "",
                errorCode = -19,
                errorMsg = "非法JSON参数！"
            )
        }

        // 3. 校验callback
        val callbackMethod = json.optString("callback")
        // A missing callback gives -20 with an empty callbackMethod; the verifyPurchase check
        // below gives the same code but keeps a non-empty name.
        if (callbackMethod.isEmpty()) {
            LogHelper.w(logTag, "validateAndBuildPurchaseInfo callbackMethod is empty!")
            return PurchaseValidationResult.failure(
                callbackMethod = callbackMethod,
                errorCode = -20,
                errorMsg = "参数不完整，缺少必要参数！"
            )
        }

        // 4. 解析PurchaseInfo
        val purchaseInfo = parsePurchaseInfo(json, context)

        // 5. 校验PurchaseInfo
        if (!verifyPurchase(purchaseInfo)) {
            LogHelper.w(logTag, "validateAndBuildPurchaseInfo purchaseInfo validation failed: $purchaseInfo")
            return PurchaseValidationResult.failure(
                callbackMethod = callbackMethod,
                errorCode = -20,
                errorMsg = "参数不完整，缺少必要参数！"
            )
        }


        // 6. 返回成功
        return PurchaseValidationResult.success(
            callbackMethod = callbackMethod,
            purchaseInfo = purchaseInfo
        )
    }

    /**
     * 解析PurchaseInfo对象
     *
     * @param params JSON对象
     * @param context 策略上下文
     * @return PurchaseInfo对象
     */
    override fun parsePurchaseInfo(params: JSONObject, context: IAPActivityStrategyContext): PurchaseInfo {
        // 解析purchaseType
        val purchaseType = if ("2" == params.optString("purchaseType")) 2 else 1

        // 解析consumeMode
        val consumeMode = if (params.optInt("consumeMode", 1) == 2) 2 else 1

        // with(PurchaseInfo()) fills a new instance and returns it through the trailing this; the
        // nested PopupInfo is built the same way.
        return with(PurchaseInfo()) {
            // 基本信息
            this.channelSource = "popup"
            // purchaseType is 2 only for the exact string "2"; "1", "" or "3" all become 1.
            // consumeMode works the same way: optInt gives 1 when the key is absent or
            // non-numeric, and any value other than 2, such as 0 or 3, becomes 1.
            this.purchaseType = purchaseType
            this.consumeMode = consumeMode
            // Fields missing from params become empty strings; verifyPurchase rejects an empty
            // productId or cpProductId, while remark is not checked.
            this.productId = params.optString("productId")
            this.cpProductId = params.optString("cpProductId")
            this.remark = params.optString("remark")

            // 角色信息
            this.roleId = UserInformation.getInstance().roleId
            // Role and server come from the UserInformation singleton, not from the request, so
            // they must already be set before a purchase; an empty roleId or serverId fails
            // verifyPurchase.
            this.roleLevel = UserInformation.getInstance().roleLevel
            this.roleName = UserInformation.getInstance().roleName
            this.serverId = UserInformation.getInstance().serverId

            // 弹窗信息
            this.popupInfo = with(PopupInfo()) {
                // isResumedFromFloat tags the purchase source as the float window instead of the
                // popup.
                this.popupSource = if (context.isResumedFromFloat) "floatWindow" else "popup"
                this.activityId = params.optString("activityId")
                this.tcaActionId = params.optString("tcaActionId")
                // Falls back to an empty string when there is no trigger popup info.
                this.popupResourceId = context.triggerPopupInfo?.popupResourceId ?: ""
                this.reportData = PopupTrackEventUtils.parseReportData(params)
                this
            }

            this
        }
    }

    /**
     * 校验PurchaseInfo
     *
     * @param purchaseInfo PurchaseInfo对象
     * @return true=校验通过, false=校验失败
     */
    override fun verifyPurchase(purchaseInfo: PurchaseInfo): Boolean {
        val popupInfo = purchaseInfo.popupInfo

        // All six strings must be non-empty and popupInfo present; parsePurchaseInfo here always
        // sets popupInfo, so in practice activityId and tcaActionId from the request decide the
        // outcome.
        return StringUtils.isNotEmpty(purchaseInfo.roleId) &&
                StringUtils.isNotEmpty(purchaseInfo.serverId) &&
                StringUtils.isNotEmpty(purchaseInfo.productId) &&
                StringUtils.isNotEmpty(purchaseInfo.cpProductId) &&
                popupInfo != null &&
                StringUtils.isNotEmpty(popupInfo.activityId) &&
                StringUtils.isNotEmpty(popupInfo.tcaActionId)
    }

    /**
     * 统一错误处理
     *
     * @param context 策略上下文
     * @param errorCode 错误码
     * @param errorMsg 错误消息
     * @param originalJsonParams 原始JSON参数
     */
    private fun reportError(
        context: IAPActivityStrategyContext,
        errorCode: Int,
        errorMsg: String,
        originalJsonParams: String?
    ) {
        // 从原始JSON参数中提取productId
        val productId = try {
            // productId is read again from the original request so the report carries it; a
            // missing key, empty input or unparsable JSON all give an empty string.
            if (!originalJsonParams.isNullOrEmpty()) {
                JSONObject(originalJsonParams).optString("productId")
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }

        // 上报（直接写入触发信息自身的扩展参数）
        context.popupMgr?.trackPopupShowFailed(
            eventName = context.triggerPopupInfo!!.eventName,
            eventValue = context.triggerPopupInfo!!.eventValue,
            tcaActionId = context.triggerPopupInfo!!.tcaActionId,
            errorCode = errorCode,
            errorMsg = errorMsg,
            ext = context.triggerPopupInfo!!.extParams!!.apply {
                // Each report overwrites the productId and jsonParams entries left in that map by
                // an earlier report for the same trigger.
                put("productId", productId)
                put("jsonParams", originalJsonParams ?: "")
            })
    }
}

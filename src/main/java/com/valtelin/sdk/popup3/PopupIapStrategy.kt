/*
 * Handles in-app purchase requests made from a popup page: each public entry point takes a raw
 * JSON string, checks it, calls the presenter and sends the result back to the page script through
 * context.callbackToJS under a fixed action name. reportOrder runs a product-details query, and
 * reportOrderError starts a purchase. The purchase path goes through getPurchaseState, which calls
 * parsePurchaseInfo and then verifyPurchase. Errors go to the popup manager, mostly through
 * notifyError, and return a negative code: -16 to -18 for the query path and -19 to -21 for the
 * purchase path.
 */
package com.valtelin.sdk.popup3

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.common.utils.ResourceUtils
import com.valtelin.sdk.common.utils.ToastUtil
import com.valtelin.sdk.core.model.UserInformation
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.iap.IAPActivityStrategyContext as IapActivityStrategyContext
import com.valtelin.sdk.iap.NormalIapActivityStrategy as NormalIAPActivityStrategy
import com.valtelin.sdk.iap.PurchaseManager
import com.valtelin.sdk.util.StringUtils
import org.json.JSONObject

/**
 * 弹窗支付策略实现
 * 
 * 提供弹窗场景的具体支付逻辑实现
 */
class PopupIapStrategy: PurchaseManager {

    /**
     * Log tag shared by every log call here; its text differs from the class name.
     */
    private val TAG = "PopupIAPActivityStrategy"

    /**
     * 查询商品详情（弹窗特有逻辑）
     * 
     * 弹窗场景的查询商品详情实现
     */
    override fun reportOrder(context: IapActivityStrategyContext, jsonParams: String?) {
        val tcaActionId = context.triggerPopupInfo?.tcaActionId
        LogHelper.i(TAG, "queryProductDetails tcaActionId=$tcaActionId jsonParams = $jsonParams")

        // An empty, null or malformed jsonParams gives null here, so one check below covers all
        // three cases.
        val jsonParseResult = if (jsonParams.isNullOrEmpty()) {
            null
        } else {
            try {
                JSONObject(jsonParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(TAG, "queryProductDetails error = $e")
                null
            }
        }

        // There is no callback name yet, so no script callback is possible; only the popup manager
        // hears of the failure, with code -16.
        if (jsonParseResult == null) {
            context.popupMgr?.notifyPopupFailed(
                context.triggerPopupInfo,
                -16,
                "非法JSON参数！",
                mutableMapOf("jsonParams" to jsonParams)
            )
            return
        }

        val callbackMethod = jsonParseResult.optString("callback")
        val productId = jsonParseResult.optString("productId")
        val purchaseType = jsonParseResult.optString("purchaseType")

        // Without a callback name there is nowhere to send a response, so this path only notifies
        // the popup manager.
        if (callbackMethod.isEmpty()) {
            LogHelper.w(TAG, "queryProductDetails tcaActionId=${context.triggerPopupInfo?.tcaActionId} callbackMethod is empty!")
            context.popupMgr?.notifyPopupFailed(
                context.triggerPopupInfo,
                -17,
                "参数不完整，缺少必要参数！",
                mutableMapOf("jsonParams" to jsonParams)
            )
            return
        }

        // The callback name is known here, so the page script gets an error response with -17 as
        // well as the error report.
        if (productId.isEmpty()) {
            LogHelper.w(TAG, "queryProductDetails tcaActionId=${context.triggerPopupInfo?.tcaActionId} productIds is empty!")
            notifyError(context, -17, "参数不完整，缺少必要参数！", jsonParams)
            context.callbackToJS.invoke(
                "queryProductDetails",
                callbackMethod,
                context.buildErrorResponseRef.invoke(-17, "参数不完整，缺少必要参数！")
            )
            return
        }

        // The presenter returns the response asynchronously. The raw responseParams go to the
        // script unchanged on both success and failure; only the error report depends on the
        // parsed result.
        context.presenterRef.queryProductDetails(context.activityRef, callbackMethod, purchaseType, productId) { jsMethodName, responseParams ->
            try {
                val serviceResult = JSONObject(responseParams)
                // A missing or non-numeric "result" becomes -18. For example, "result":"1" counts
                // as success with no report, while "result":"abc" reports -18 with the response's
                // "msg".
                val resultCode = serviceResult.optString("result").toIntOrNull() ?: -18
                if (resultCode != 1) {
                    notifyError(context, resultCode, serviceResult.optString("msg"), jsonParams)
                }
                context.callbackToJS.invoke("queryProductDetails", callbackMethod, responseParams)
            } catch (e: Exception) {
                e.printStackTrace()
                LogHelper.e(TAG, "queryProductDetails tcaActionId=${context.triggerPopupInfo?.tcaActionId} callback error:$e")
                notifyError(context, -18, e.toString(), jsonParams)
                // The original response is still forwarded after a parse error, so the script
                // always gets a callback.
                context.callbackToJS.invoke("queryProductDetails", callbackMethod, responseParams)
            }
        }
    }

    /**
     * 启动应用内购买（弹窗特有逻辑）
     * 
     * 弹窗场景的启动购买实现
     */
    override fun reportOrderError(context: IapActivityStrategyContext, jsonParams: String?) {
        val tcaActionId = context.triggerPopupInfo?.tcaActionId
        LogHelper.i(TAG, "startInAppPurchase tcaActionId=$tcaActionId jsonParams=$jsonParams")
        
        // Failures come back as -19 for empty or unparseable JSON, and as -20 for a missing
        // callback or required purchase fields.
        val validationResult = getPurchaseState(jsonParams)
        if (validationResult.isFailure) {
            LogHelper.i(TAG, "startInAppPurchase purchase params invalid! errorCode:${validationResult.errorCode} errorMsg:${validationResult.errorMsg}")
            LogHelper.i(TAG, "startInAppPurchase purchaseInfo:${validationResult.purchaseInfo}")
            notifyError(context, validationResult.errorCode, validationResult.errorMsg, jsonParams)
            // The user-facing text puts the code before a localized resource string, e.g. "[-20]"
            // followed by the resource text, so the code can be seen on screen.
            val notice = "[${validationResult.errorCode}]" + ResourceUtils.getString(context.activityRef, "r1_gp_billing_exception")
            // callbackMethod is empty for the -19 failures and for a missing callback, so those
            // cases fall back to a toast instead of a script callback.
            if (validationResult.callbackMethod.isNotEmpty()) {
                context.callbackToJS.invoke(
                    "startInAppPurchase",
                    validationResult.callbackMethod,
                    context.buildErrorResponseRef.invoke(validationResult.errorCode, notice)
                )
            } else {
                ToastUtil.toastByData(context.activityRef, notice)
            }
            return
        }

        // Only exceptions thrown while startPurchase itself runs are caught here. They are
        // reported as -21, and the script gets an error response.
        try {
            context.presenterRef.startPurchase(context.activityRef, validationResult.callbackMethod, validationResult.purchaseInfo) { _, responseParams ->
                context.callbackToJS.invoke("startInAppPurchase", validationResult.callbackMethod, responseParams)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "startInAppPurchase tcaActionId=${context.triggerPopupInfo?.tcaActionId} callback error:$e")
            val errorNotice = "[-21]" + ResourceUtils.getString(context.activityRef, "r1_gp_billing_exception")
            val errorMsg = context.buildErrorResponseRef.invoke(-21, errorNotice)
            notifyError(context, -21, e.toString(), jsonParams)
            context.callbackToJS.invoke("startInAppPurchase", validationResult.callbackMethod, errorMsg)
        }
    }

    /**
     * 校验参数并构建 PurchaseInfo（弹窗特有逻辑）
     * 
     * 完整的参数校验和对象构建流程
     */
    override fun getPurchaseState(jsonParams: String?): NormalIAPActivityStrategy.PurchaseValidationResult {
        // The failures here carry an empty callback name, which makes the caller show a toast
        // instead.
        if (jsonParams.isNullOrEmpty()) {
            LogHelper.w(TAG, "validateAndBuildPurchaseInfo jsonParams is empty!")
            return NormalIAPActivityStrategy.PurchaseValidationResult.failure("", -19, "非法JSON参数！")
        }

        val jsonObject = try {
            JSONObject(jsonParams)
        } catch (e: Exception) {
            e.printStackTrace()
            LogHelper.e(TAG, "validateAndBuildPurchaseInfo Exception = $e")
            return NormalIAPActivityStrategy.PurchaseValidationResult.failure("", -19, "非法JSON参数！")
        }

        val callbackMethod = jsonObject.optString("callback")
        if (callbackMethod.isEmpty()) {
            LogHelper.w(TAG, "validateAndBuildPurchaseInfo callbackMethod is empty!")
            return NormalIAPActivityStrategy.PurchaseValidationResult.failure(callbackMethod, -20, "参数不完整，缺少必要参数！")
        }

        // A callback is required before the fields are built and checked. As a result, a field
        // failure (-20) can still be answered through the script.
        val purchaseInfo = parsePurchaseInfo(jsonObject)
        if (!verifyPurchase(purchaseInfo)) {
            LogHelper.w(TAG, "validateAndBuildPurchaseInfo purchaseInfo validation failed: $purchaseInfo")
            return NormalIAPActivityStrategy.PurchaseValidationResult.failure(callbackMethod, -20, "参数不完整，缺少必要参数！")
        }

        return NormalIAPActivityStrategy.PurchaseValidationResult.success(callbackMethod, purchaseInfo)
    }

    /**
     * 构建 PurchaseInfo（弹窗特有逻辑）
     * 
     * 弹窗场景的 PurchaseInfo 对象构建
     */
    override fun parsePurchaseInfo(params: JSONObject): PurchaseInfo {
        val purchaseTypeValue = params.optString("purchaseType")
        // Only the exact string "2" selects type 2; any other value, including a missing key,
        // gives 1.
        val purchaseTypeEnum = if ("2" == purchaseTypeValue) {
            2
        } else {
            1
        }
        
        // Role and server fields come from the UserInformation singleton rather than the JSON.
        // Without current role data, verifyPurchase rejects the request even when the JSON is
        // complete.
        val purchaseInfo = PurchaseInfo().apply {
            channelSource = "popup"
            purchaseType = purchaseTypeEnum
            // optString yields an empty string for missing keys, so absent fields reach
            // verifyPurchase as empty values instead of null.
            productId = params.optString("productId")
            cpProductId = params.optString("cpProductId")
            remark = params.optString("remark")
            roleId = UserInformation.getInstance().roleId
            roleLevel = UserInformation.getInstance().roleLevel
            roleName = UserInformation.getInstance().roleName
            serverId = UserInformation.getInstance().serverId
            activityId = params.optString("activityId")
            tcaActionId = params.optString("tcaActionId")
        }
        return purchaseInfo
    }

    /**
     * 校验 PurchaseInfo 必填字段（弹窗特有逻辑）
     * 
     * 弹窗场景的购买信息校验
     */
    override fun verifyPurchase(purchaseInfo: PurchaseInfo): Boolean {
        // All six fields must pass StringUtils.isNotEmpty. Checking stops at the first field that
        // fails, and any failure rejects the whole request.
        return with(purchaseInfo) {
            StringUtils.isNotEmpty(this.roleId) &&
            StringUtils.isNotEmpty(this.serverId) &&
            StringUtils.isNotEmpty(this.productId) &&
            StringUtils.isNotEmpty(this.cpProductId) &&
            StringUtils.isNotEmpty(this.activityId) &&
            StringUtils.isNotEmpty(this.tcaActionId)
        }
    }

    /**
     * 统一错误处理（弹窗特有逻辑）
     * 
     * 弹窗场景的错误通知
     */
    private fun notifyError(context: IapActivityStrategyContext, errorCode: Int, errorMsg: String?, jsonParams: String?) {
        // Reads productId again from the raw parameters so that error reports name the product.
        // Empty or malformed input gives an empty string instead of throwing.
        val productId = try {
            if (!jsonParams.isNullOrEmpty()) {
                JSONObject(jsonParams).optString("productId")
            } else {
                ""
            }
        } catch (e: Exception) {
            ""
        }
        
        // Writes productId and the raw jsonParams (empty when null) into triggerPopupInfo's
        // extParams map, then passes that map with the error code and message to
        // reportPopupShowFailed.
        context.popupMgr?.reportPopupShowFailed(
            context.triggerPopupInfo!!.eventName,
            context.triggerPopupInfo!!.eventValue,
            context.triggerPopupInfo!!.tcaActionId,
            errorCode,
            errorMsg,
            context.triggerPopupInfo!!.extParams.apply {
                put("productId", productId)
                put("jsonParams", jsonParams ?: "")
            }
        )
    }
}

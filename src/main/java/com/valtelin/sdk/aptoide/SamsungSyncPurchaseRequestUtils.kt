/*
 * Builds the signed request parameters and endpoint paths for the two server calls of a Samsung
 * store purchase: submitting an order before payment, and delivering the store's purchase result
 * after it. Each params method reads keys from the shared SDKInformation config map and signs a
 * fixed concatenation of values that starts with the secret key. It then fills a Bundle and turns
 * it into the request map with RequestEntity.obtain. The URL methods only return ApiEndpoints
 * paths, so callers pair submit params with the submit URL and deliver params with the deliver
 * URL.
 */
package com.valtelin.sdk.aptoide

import android.os.Bundle
import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails
import com.valtelin.sdk.core.purchase.model.StorePurchaseData
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.purchase2.PurchaseRequestBuilder
import com.valtelin.sdk.util.CommonUtils

/**
 * Has no fields, so one instance can serve any number of purchases.
 */
class SamsungSyncPurchaseRequestUtils : PurchaseRequestBuilder {

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo?,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?
    ): MutableMap<String, String?> {
        LogHelper.d(TAG, "getSubmitParams purchaseInfo=$purchaseInfo productDetails=$productDetails ext=$ext")

        val userId = purchaseInfo?.userId
        val gameCode = SDKInformation.getInstance().configMap.getStringData("GAMECODE")
        val currencyCode = productDetails?.currencyCode
        val priceMicros = productDetails?.priceMicros
        // One timestamp goes into both the signed string and the timeStamp field, so the two
        // always match.
        val timeStamp = CommonUtils.currentTimestamp()
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val loginAccount = purchaseInfo?.loginAccount
        val gameId = SDKInformation.getInstance().configMap.getStringData("PRODUCTID")
        val appId = SDKInformation.getInstance().configMap.getStringData("ONESTORE_APPID")
        // The order of these values defines the sign, so adding, removing or reordering any of
        // them changes it. Kotlin writes a null value as the text "null", so a purchase with no
        // serverId signs "null" at that position.
        val signStr = (secretKey + gameId
                + purchaseInfo?.serverId + loginAccount + purchaseInfo?.productId
                + purchaseInfo?.cpOrderId + priceMicros + currencyCode
                + timeStamp)
        val sign = SignUtil.sign(signStr)
        val bundle = Bundle().apply {
            putString("sign", sign)
            putString("timeStamp", timeStamp)
            putString("appId", appId)
            putString("productId", purchaseInfo?.productId)
            putString("serverId", purchaseInfo?.serverId)
            putString("roleId", purchaseInfo?.roleId)
            putString("roleName", purchaseInfo?.roleName)
            putString("roleLevel", purchaseInfo?.roleLevel)
            putString("cpOrderId", purchaseInfo?.cpOrderId)
            putString("remark", purchaseInfo?.remark)
            putString("channelSource", purchaseInfo?.channelSource)
            putString("loginAccount", loginAccount)
            putString("userId", userId)
            // priceMicros is sent unchanged as localMoney, the same value that was signed.
            putString("localMoney", priceMicros)
            putString("localCurrency", currencyCode)
            putString("gameId", gameId)
            putString("gameCode", gameCode)
            // Extra entries are copied last, so an ext key such as "sign" or "userId" replaces the
            // value set above. A null or empty ext adds nothing.
            if (ext != null && ext.size() > 0) {
                putAll(ext)
            }
        }
        return RequestEntity.obtain(bundle)
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform?): String? {
        LogHelper.d(TAG, "getSubmitURL platform=$platform")
        return ApiEndpoints.INSTANCE.samsungSubmitPath
    }

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData?,
        ext: Bundle?
    ): MutableMap<String, String?> {
        LogHelper.d(TAG, "getDeliverParams purchaseInfo=$purchaseInfo purchaseData=$purchaseData ext=$ext")

        val timeStamp = CommonUtils.currentTimestamp()
        // The secret key only enters the signature and is never placed in the request.
        val secretKey = SDKInformation.getInstance().configMap.getStringData("SECRETKEY")
        val originPurchaseData = purchaseData?.originPurchaseData
        val signature = purchaseData?.signature
        // The store's developerPayload is sent as orderId, and its purchaseToken as purchaseId.
        val orderId = purchaseData?.developerPayload
        val purchaseId = purchaseData?.purchaseToken
        val bundle = Bundle().apply {
            putString("timeStamp", timeStamp)
            putString("purchaseData", originPurchaseData)
            putString("dataSignature", signature)
            putString("orderId", orderId)
            putString("purchaseId", purchaseId)
            // Without a purchaseInfo, only the store data, the timestamp and any ext entries are
            // sent.
            if (purchaseInfo != null) {
                putString("loginAccount", purchaseInfo.loginAccount)
                putString("isReward", purchaseInfo.isReward)
                putString("userId", purchaseInfo.userId)
                putString("serverId", purchaseInfo.serverId)
                putString("roleName", purchaseInfo.roleName)
                putString("roleId", purchaseInfo.roleId)
                putString("roleLevel", purchaseInfo.roleLevel)
                putString("productId", purchaseInfo.productId)
                putString("remark", purchaseInfo.remark)
                putString("cpOrderId", purchaseInfo.cpOrderId)
                putString("cpProductId", purchaseInfo.cpProductId)
                putString("channelSource", purchaseInfo.channelSource)
            }
            if (ext != null && ext.size() > 0) {
                putAll(ext)
            }
        }
        val map = RequestEntity.obtain(bundle)
        // The sign is added after ext has been merged into the map, so an ext "sign" entry cannot
        // override it. As in submit, a null value is signed as the text "null".
        map["sign"] = SignUtil.sign(
            (secretKey + originPurchaseData + signature
                    + orderId + timeStamp + purchaseId)
        )
        return map
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(TAG, "getDeliverURL platform=$platform")
        return ApiEndpoints.INSTANCE.samsungCallbackPath
    }

    companion object {
        const val TAG = "SamsungSyncPurchaseRequestUtils"

        init {
            LogHelper.d(TAG, "<clinit>")
        }
    }
}

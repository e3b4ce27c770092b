/*
 * Builds the endpoint paths and signed parameter maps for an Aptoide purchase's submit and deliver
 * steps. Both parameter methods gather values into a Bundle, let a non-empty ext Bundle add or
 * replace keys, and turn the Bundle into a map with RequestEntity.obtain. They differ in what the
 * sign covers. The game code, game id and secret are read from the SDK config map on every call,
 * and each call takes a fresh timestamp.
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
import com.valtelin.sdk.crypto.HexUtils
import com.valtelin.sdk.crypto.SignUtil
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.purchase2.PurchaseRequestBuilder
import com.valtelin.sdk.util.CommonUtils

class AptoideSyncPurchaseRequest :
    PurchaseRequestBuilder {
    /**
     * Returns the Aptoide submit path whatever the platform is; the argument is only logged.
     */
    override fun buildPlatformName(platform: PlatformInfo.Platform?): String {
        LogHelper.d("AptoideSyncPurchaseRequestUtils", "getSubmitURL platform=$platform")
        return ApiEndpoints.INSTANCE.getAptoideSubmitPath()
    }

    /**
     * Likewise uses the platform only for logging and always returns the Aptoide callback path.
     */
    override fun buildPlatformParam(platform: PlatformInfo.Platform?): String {
        LogHelper.d("AptoideSyncPurchaseRequestUtils", "getDeliverURL platform=$platform")
        return ApiEndpoints.INSTANCE.getAptoideCallbackPath()
    }

    /**
     * Produces the submit-step map. Purchase fields are added only when purchaseInfo is non-null,
     * so with null the map holds just the price, currency, game ids, timestamp and any ext keys.
     */
    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo?,
        productDetails: PurchaseProductDetails,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            "AptoideSyncPurchaseRequestUtils",
            "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext
        )
        // game code
        val gameCode = (SDKInformation.getInstance().configMap
            .getStringData("GAMECODE"))
        // local currency code
        val localCurrency = productDetails.currencyCode
        // local price in micros
        val localMoney = productDetails.priceMicros
        // time stamp
        val timeStamp: String = CommonUtils.currentTimestamp()
        // API secret
        val secret = (SDKInformation.getInstance().configMap
            .getStringData("SECRETKEY"))
        // game id
        val gameId = (SDKInformation.getInstance().configMap
            .getStringData("PRODUCTID"))
        val bundle = Bundle()
        if (purchaseInfo != null) {
            bundle.putString("productId", purchaseInfo.productId)
            bundle.putString("serverId", purchaseInfo.serverId)
            bundle.putString("roleId", purchaseInfo.roleId)
            bundle.putString("roleName", purchaseInfo.roleName)
            bundle.putString("roleLevel", purchaseInfo.roleLevel)
            bundle.putString("cpOrderId", purchaseInfo.cpOrderId)
            bundle.putString("remark", purchaseInfo.remark)
            bundle.putString("channelSource", purchaseInfo.channelSource)
            bundle.putString("loginAccount", purchaseInfo.loginAccount)
            bundle.putString("userId", purchaseInfo.userId)
            bundle.putString("cpProductId", purchaseInfo.cpProductId)
        }

        bundle.putString("localMoney", localMoney)
        bundle.putString("localCurrency", localCurrency)
        bundle.putString("gameId", gameId)
        bundle.putString("gameCode", gameCode)
        bundle.putString("timeStamp", timeStamp)
        // ext goes in last, so for a duplicate key such as gameId or timeStamp the ext value wins,
        // and that value is what gets signed.
        if (ext != null && !ext.isEmpty) {
            bundle.putAll(ext)
        }

        val result: MutableMap<String, String> = RequestEntity.obtain(bundle)
        // the sign covers all params, keyed with the secret
        result["fullParamsSign"] = "1"
        // The sign is computed after fullParamsSign is put into the map, so that flag is part of
        // the signed input. The sign itself is stored only afterward, so it is never part of its
        // own input.
        result["sign"] = SignUtil.sign(
            HexUtils.buildSortedQuery(
                result, secret
            )
        )

        return result
    }

    /**
     * Produces the deliver-step map; purchaseData is required, while purchaseInfo and ext may be
     * null.
     */
    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData,
        ext: Bundle?
    ): Map<String, String> {
        LogHelper.d(
            "AptoideSyncPurchaseRequestUtils",
            "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + ext
        )

        // Read once, so the timeStamp parameter and the timestamp inside the sign are the same
        // value.
        val timeStamp: String = CommonUtils.currentTimestamp()
        // API secret
        val secret = (SDKInformation.getInstance().configMap
            .getStringData("SECRETKEY"))

        val bundle = Bundle()
        // time stamp
        bundle.putString("timeStamp", timeStamp)
        // original purchase data
        bundle.putString("purchaseData", purchaseData.originPurchaseData)
        // purchase data signature
        bundle.putString("dataSignature", purchaseData.signature)
        // order id, it is same with purchaseData.developerPayload
        bundle.putString("orderId", purchaseData.developerPayload)
        // purchase order id, it is same with purchaseData.orderId
        bundle.putString("purchaseId", purchaseData.orderId)

        if (purchaseInfo != null) {
            bundle.putString("loginAccount", purchaseInfo.loginAccount)
            bundle.putString("isReward", purchaseInfo.isReward)
            bundle.putString("userId", purchaseInfo.userId)
            bundle.putString("serverId", purchaseInfo.serverId)
            bundle.putString("roleName", purchaseInfo.roleName)
            bundle.putString("roleId", purchaseInfo.roleId)
            bundle.putString("roleLevel", purchaseInfo.roleLevel)
            bundle.putString("productId", purchaseInfo.productId)
            bundle.putString("remark", purchaseInfo.remark)
            bundle.putString("cpOrderId", purchaseInfo.cpOrderId)
            bundle.putString("cpProductId", purchaseInfo.cpProductId)
            bundle.putString("channelSource", purchaseInfo.channelSource)
        }
        // Unlike the submit sign, this covers only the secret, the original purchase data, its
        // signature, the developer payload, the timestamp and the store order id, joined in
        // exactly that order. The account, role and product fields are not part of it.
        bundle.putString(
            "sign",
            SignUtil.sign(
                secret
                        + purchaseData.originPurchaseData
                        + purchaseData.signature
                        + purchaseData.developerPayload
                        + timeStamp
                        + purchaseData.orderId
            )
        )
        // Added after the sign, so ext keys are not covered by it, and a key named sign in ext
        // would replace the computed one.
        if (ext != null && !ext.isEmpty) {
            bundle.putAll(ext)
        }

        return RequestEntity.obtain(bundle)
    }

    companion object {
        const val logTag: String = "AptoideSyncPurchaseReqUtils"

        /**
         * Logs once, when the class is first initialised.
         */
        init {
            LogHelper.d("AptoideSyncPurchaseRequestUtils", "<clinit>")
        }
    }
}

/*
 * Builds the submit and deliver requests for Samsung store purchases, each as a string map with a
 * sign. Submit parameters come from the purchase, the product price and SDK configuration values,
 * and the sign is computed before the bundle is filled. Deliver parameters come from the store
 * receipt and the purchase, and the sign is added to the map after it is built. Caller extras are
 * merged last into each bundle, so they override same-named fields set here, except the deliver
 * sign.
 */
package com.valtelin.sdk.globalpurchase

import android.os.Bundle

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.model.RequestEntity
import com.valtelin.sdk.core.model.SDKInformation
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails
import com.valtelin.sdk.core.purchase.model.StorePurchaseData
import com.valtelin.sdk.json.ActivityUtils
import com.valtelin.sdk.crypto.SignUtils
import com.valtelin.sdk.purchase3.IRequestUtils

class SamsungSyncPurchaseRequestUtils : IRequestUtils {
    companion object {
        const val LOG_TAG = "SamsungSyncPurchaseRequestUtils"

        init {
            LogHelper.d(LOG_TAG, "<clinit>")
        }
    }

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo?,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?,
    ): Map<String, String> {
        LogHelper.d(LOG_TAG, "getSubmitParams purchaseInfo=$purchaseInfo" +
                " productDetails=$productDetails ext=$ext")
        val loginAccount = purchaseInfo?.loginAccount
        val userId = purchaseInfo?.userId
        // Game code, secret key, product id and app id are all read from the shared SDK
        // configuration map, and the product id is sent as gameId.
        val gameCode = SDKInformation.getInstance().dataMap.getStringData("GAMECODE")
        val price = productDetails?.priceMicros
        val currency = productDetails?.currencyCode
        val timeStamp = ActivityUtils.getTimeStamp()

        val secret = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val gameId = SDKInformation.getInstance().dataMap.getStringData("PRODUCTID")
        val appId = SDKInformation.getInstance().dataMap.getStringData("ONESTORE_APPID")

        // The signed text joins, in this order, secret, gameId, serverId, loginAccount, productId,
        // cpOrderId, price micros, currency and timestamp. serverId, productId and cpOrderId fall
        // back to empty, while the other nullable values are joined by string concatenation, where
        // a null value becomes the text null.
        val sign = SignUtils.sign(secret + gameId +
                (purchaseInfo?.serverId ?: "") + loginAccount +
                (purchaseInfo?.productId ?: "") + (purchaseInfo?.cpOrderId
            ?: "") + price + currency + timeStamp)

        val params = Bundle()
        params.putString("sign", sign)
        params.putString("timeStamp", timeStamp)
        params.putString("appId", appId)
        params.putString("productId", purchaseInfo?.productId)
        params.putString("serverId", purchaseInfo?.serverId)
        params.putString("roleId", purchaseInfo?.roleId)
        params.putString("roleName", purchaseInfo?.roleName)
        params.putString("roleLevel", purchaseInfo?.roleLevel)
        params.putString("cpOrderId", purchaseInfo?.cpOrderId)
        params.putString("cpSign", purchaseInfo?.cpSign)
        params.putString("remark", purchaseInfo?.remark)
        params.putString("channelSource", purchaseInfo?.channelSource)
        params.putString("loginAccount", loginAccount)
        params.putString("userId", userId)
        // The amount is sent as the raw priceMicros value, the same one used in the sign.
        params.putString("localMoney", price)
        params.putString("localCurrency", currency)
        params.putString("gameId", gameId)
        params.putString("gameCode", gameCode)
        // Extras go in last, so any ext key that matches a field above, sign included, replaces
        // it.
        if (ext != null && ext.size() > 0) {
            params.putAll(ext)
        }
        // The filled bundle is passed to RequestEntity.obtain, and its map is what the caller
        // gets.
        return RequestEntity.obtain(params)
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(LOG_TAG, "getSubmitURL platform=$platform")
        // Platform is only logged, and the Samsung submit path is returned for every platform.
        return ApiEndpoints.INSTANCE.samsungSubmitPath
    }

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData?,
        ext: Bundle?,
    ): MutableMap<String, String> {
        LogHelper.d(LOG_TAG, "getDeliverParams purchaseInfo=$purchaseInfo" +
                " purchaseData=$purchaseData ext=$ext")
        val timeStamp = ActivityUtils.getTimeStamp()
        val secret = SDKInformation.getInstance().dataMap.getStringData("SECRETKEY")
        val originalJson = purchaseData?.originPurchaseData
        val signature = purchaseData?.signature
        // The order id sent to the server comes from the receipt's developerPayload, and
        // purchaseId comes from its purchase token.
        val orderId = purchaseData?.developerPayload
        val purchaseToken = purchaseData?.purchaseToken

        val params = Bundle()
        params.putString("timeStamp", timeStamp)
        params.putString("purchaseData", originalJson)
        params.putString("dataSignature", signature)
        params.putString("orderId", orderId)
        params.putString("purchaseId", purchaseToken)
        // Without purchaseInfo, only the receipt fields, timestamp and extras are sent.
        if (purchaseInfo != null) {
            params.putString("loginAccount", purchaseInfo.loginAccount)
            params.putString("isReward", purchaseInfo.isReward)
            params.putString("userId", purchaseInfo.userId)
            params.putString("serverId", purchaseInfo.serverId)
            params.putString("roleName", purchaseInfo.roleName)
            params.putString("roleId", purchaseInfo.roleId)
            params.putString("roleLevel", purchaseInfo.roleLevel)
            params.putString("productId", purchaseInfo.productId)
            params.putString("remark", purchaseInfo.remark)
            params.putString("cpOrderId", purchaseInfo.cpOrderId)
            params.putString("cpSign", purchaseInfo.cpSign)
            params.putString("cpProductId", purchaseInfo.cpProductId)
            params.putString("channelSource", purchaseInfo.channelSource)
        }
        if (ext != null && ext.size() > 0) {
            params.putAll(ext)
        }
        val params2 = RequestEntity.obtain(params)
        // The sign covers secret, original receipt JSON, signature, orderId, timestamp and
        // purchase token, in that order, so the timestamp comes before the token. Null receipt
        // fields enter as the text null.
        val sign = SignUtils.sign(
            secret + originalJson + signature + orderId + timeStamp + purchaseToken
        )
        // The sign is set after obtain, so it replaces any sign key supplied through ext.
        params2["sign"] = sign
        return params2
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d(LOG_TAG, "getDeliverURL platform=$platform")
        // Deliver goes to the Samsung callback path regardless of platform.
        return ApiEndpoints.INSTANCE.samsungCallbackPath
    }
}

/*
 * Builds request URLs and signed parameter maps for submitting a purchase and for delivering it
 * afterwards, as an IRequestUtils. Both parameter builders gather fields into a Bundle from
 * PurchaseInfo, the store data and global SDKInformation values, then convert the Bundle with
 * RequestEntity.obtain. Submit signs the collected params through ParamSigner and SignUtils.
 * Delivery signs a fixed concatenation of purchase fields instead. The platform argument of both
 * URL getters is only logged.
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
import com.valtelin.sdk.purchase3.IRequestUtils
import com.valtelin.sdk.crypto.ParamSigner
import com.valtelin.sdk.crypto.SignUtils

class PurchaseSyncRequestUtils : IRequestUtils {
    companion object {
        const val SYNC_TAG = "AptoideSyncPurchaseReqUtils"

        /**
         * Runs once, when the companion is first initialised, and only writes a log line.
         */
        init {
            LogHelper.d("AptoideSyncPurchaseRequestUtils", "<clinit>")
        }
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("AptoideSyncPurchaseRequestUtils", "getSubmitURL platform=$platform")
        return ApiEndpoints.INSTANCE.getAptoideSubmitPath()
    }

    override fun getDeliverURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("AptoideSyncPurchaseRequestUtils", "getDeliverURL platform=$platform")
        return ApiEndpoints.INSTANCE.getAptoideCallbackPath()
    }

    override fun getSubmitParams(purchaseInfo: PurchaseInfo?, productDetails: PurchaseProductDetails, ext: Bundle?): Map<String, String> {
        LogHelper.d("AptoideSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext)
        // GAMECODE, SECRETKEY and PRODUCTID are read from the shared SDKInformation data map; the
        // PRODUCTID value is sent as gameId.
        val gameCode = SDKInformation.getInstance().getDataMap().getStringData("GAMECODE")
        val localCurrencyCode = productDetails.currencyCode
        val localPrice = productDetails.priceMicros
        val timeStamp = ActivityUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY")
        val gameId = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID")

        val bundle = Bundle()
        // When purchaseInfo is null, no player or order fields are added, and the request carries
        // only the price, game and time fields plus ext.
        purchaseInfo?.let {
            bundle.putString("productId", it.productId)
            bundle.putString("serverId", it.serverId)
            bundle.putString("roleId", it.roleId)
            bundle.putString("roleName", it.roleName)
            bundle.putString("roleLevel", it.roleLevel)
            bundle.putString("cpOrderId", it.cpOrderId)
            bundle.putString("cpSign", it.cpSign)
            bundle.putString("remark", it.remark)
            bundle.putString("channelSource", it.channelSource)
            bundle.putString("loginAccount", it.loginAccount)
            bundle.putString("userId", it.userId)
            bundle.putString("cpProductId", it.cpProductId)
        }
        bundle.putString("localMoney", localPrice)
        bundle.putString("localCurrency", localCurrencyCode)
        bundle.putString("gameId", gameId)
        bundle.putString("gameCode", gameCode)
        bundle.putString("timeStamp", timeStamp)
        // ext is merged after the fixed fields, so an ext key with the same name replaces that
        // field, and the merge happens before the signature is computed.
        if (ext != null && !ext.isEmpty()) {
            bundle.putAll(ext)
        }

        val params = RequestEntity.obtain(bundle)
        // fullParamsSign is set before signing, so it is among the params handed to ParamSigner;
        // sign itself is added afterwards and is not.
        params["fullParamsSign"] = "1"
        params["sign"] = SignUtils.sign(ParamSigner.sign(params, secretKey))
        return params
    }

    override fun getDeliverParams(purchaseInfo: PurchaseInfo?, purchaseData: StorePurchaseData, ext: Bundle?): Map<String, String> {
        LogHelper.d("AptoideSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + ext)
        val timeStamp = ActivityUtils.getTimeStamp()
        val secretKey = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY")
        val bundle = Bundle()
        bundle.putString("timeStamp", timeStamp)
        // orderId carries the developer payload, and purchaseId carries the store order id.
        bundle.putString("purchaseData", purchaseData.getOriginPurchaseData())
        bundle.putString("dataSignature", purchaseData.getSignature())
        bundle.putString("orderId", purchaseData.getDeveloperPayload())
        bundle.putString("purchaseId", purchaseData.getOrderId())
        purchaseInfo?.let {
            bundle.putString("loginAccount", it.loginAccount)
            bundle.putString("isReward", it.isReward)
            bundle.putString("userId", it.userId)
            bundle.putString("serverId", it.serverId)
            bundle.putString("roleName", it.roleName)
            bundle.putString("roleId", it.roleId)
            bundle.putString("roleLevel", it.roleLevel)
            bundle.putString("productId", it.productId)
            bundle.putString("remark", it.remark)
            bundle.putString("cpOrderId", it.cpOrderId)
            bundle.putString("cpSign", it.cpSign)
            bundle.putString("cpProductId", it.cpProductId)
            bundle.putString("channelSource", it.channelSource)
        }
        // The delivery sign input concatenates secretKey, original purchase data, store signature,
        // developer payload, timeStamp and store order id, in that order and with no separators,
        // and passes the result to SignUtils.sign; the player fields are not part of it.
        val deliverySignBuilder = StringBuilder()
        deliverySignBuilder.append(secretKey)
        deliverySignBuilder.append(purchaseData.getOriginPurchaseData())
        deliverySignBuilder.append(purchaseData.getSignature())
        deliverySignBuilder.append(purchaseData.getDeveloperPayload())
        deliverySignBuilder.append(timeStamp)
        deliverySignBuilder.append(purchaseData.getOrderId())
        bundle.putString("sign", SignUtils.sign(deliverySignBuilder.toString()))
        // ext is merged after sign is set, so ext values are not in the signed string, and a
        // same-named ext key replaces the computed field.
        if (ext != null && !ext.isEmpty()) {
            bundle.putAll(ext)
        }
        return RequestEntity.obtain(bundle)
    }
}

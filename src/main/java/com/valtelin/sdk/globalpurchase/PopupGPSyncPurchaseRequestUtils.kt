/*
 * Extends the Google Play sync request so that both submit and deliver calls carry the purchase's
 * popup details. Each override first lets the parent build its parameter map. It then writes five
 * popup keys into that same map and returns it. The submit call goes to a popup-specific endpoint
 * instead of the parent's.
 */
package com.valtelin.sdk.globalpurchase

import android.os.Bundle

import com.valtelin.sdk.common.log.LogHelper
import com.valtelin.sdk.component.core.model.PlatformInfo
import com.valtelin.sdk.endpoints.ApiEndpoints
import com.valtelin.sdk.core.purchase.model.PurchaseInfo
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails
import com.valtelin.sdk.core.purchase.model.StorePurchaseData

open class PopupGPSyncPurchaseRequestUtils : GPSyncPurchaseRequest() {

    override fun getSubmitParams(
        purchaseInfo: PurchaseInfo,
        productDetails: PurchaseProductDetails?,
        ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d("PopupGPSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=$purchaseInfo" +
                " productDetails=$productDetails ext=$ext")
        // The parent's map is reused, so any parent entry under one of the five popup keys below
        // is replaced.
        val params = super.getSubmitParams(purchaseInfo, productDetails, ext)
        // A missing popupInfo produces empty strings rather than absent keys.
        params["activityId"] = purchaseInfo.popupInfo?.activityId ?: ""
        params["tcaActionId"] = purchaseInfo.popupInfo?.tcaActionId ?: ""
        params["deepLinkId"] = purchaseInfo.popupInfo?.deepLinkId ?: ""
        params["popupSource"] = purchaseInfo.popupInfo?.popupSource ?: ""
        // Only the source floatWindow counts as user evoked: floatWindow gives 1, and any other
        // source or a missing popupInfo gives 0.
        params["isUserEvoke"] = if (purchaseInfo.popupInfo?.popupSource == "floatWindow") "1" else "0"
        return params
    }

    override fun getSubmitURL(platform: PlatformInfo.Platform?): String {
        LogHelper.d("PopupGPSyncPurchaseRequestUtils", "getSubmitURL platform=$platform")
        return ApiEndpoints.INSTANCE.googlePlaySubmitPopupPath
    }

    override fun getDeliverParams(
        purchaseInfo: PurchaseInfo?,
        purchaseData: StorePurchaseData?,
        ext: Bundle?
    ): MutableMap<String, String> {
        LogHelper.d("PopupGPSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=$purchaseInfo" +
                " purchaseData=$purchaseData ext=$ext")
        // Here purchaseInfo itself may be null, which also ends in empty popup values and
        // isUserEvoke 0.
        val params = super.getDeliverParams(purchaseInfo, purchaseData, ext)
        params["activityId"] = purchaseInfo?.popupInfo?.activityId ?: ""
        params["tcaActionId"] = purchaseInfo?.popupInfo?.tcaActionId ?: ""
        params["deepLinkId"] = purchaseInfo?.popupInfo?.deepLinkId ?: ""
        params["popupSource"] = purchaseInfo?.popupInfo?.popupSource ?: ""
        params["isUserEvoke"] = if (purchaseInfo?.popupInfo?.popupSource == "floatWindow") "1" else "0"
        return params
    }
}

/*
 * Extends GpSyncPurchaseRequest with a different submit path and appends activityId, tcaActionId
 * and deepLinkId to both parameter maps the parent builds. The delivery path is inherited
 * unchanged.
 */
package com.valtelin.sdk.aptoide;

import android.os.Bundle;

import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public class PopupGPSyncPurchaseRequestUtils extends GpSyncPurchaseRequest {
    /**
     * Replaces the parent's submit path with the popup submit path; platform is only logged.
     */
    @Override
    public String buildPlatformName(PlatformInfo.Platform platform) {
        LogHelper.d("PopupGPSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return ApiEndpoints.INSTANCE.getGooglePlaySubmitPopupPath();
    }

    /**
     * The three fields are put into the map after the parent returns it, so anything the parent
     * derived from the map excludes them; purchaseInfo must be non-null here.
     */
    @Override
    public Map<String, String> buildSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails, Bundle bundle) {
        LogHelper.d("PopupGPSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + purchaseProductDetails + " ext=" + bundle);
        Map<String, String> map = super.buildSubmitParams(purchaseInfo, purchaseProductDetails, bundle);
        map.put("activityId", purchaseInfo.getActivityId());
        map.put("tcaActionId", purchaseInfo.getTcaActionId());
        map.put("deepLinkId", purchaseInfo.getDeepLinkId());
        return map;
    }

    /**
     * When purchaseInfo is null, the three keys are still added, each with a null value.
     */
    @Override
    public Map<String, String> buildDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle bundle) {
        LogHelper.d("PopupGPSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + storePurchaseData + " ext=" + bundle);
        Map<String, String> map = super.buildDeliverParams(purchaseInfo, storePurchaseData, bundle);
        map.put("activityId", purchaseInfo != null ? purchaseInfo.getActivityId() : null);
        map.put("tcaActionId", purchaseInfo != null ? purchaseInfo.getTcaActionId() : null);
        map.put("deepLinkId", purchaseInfo != null ? purchaseInfo.getDeepLinkId() : null);
        return map;
    }
}

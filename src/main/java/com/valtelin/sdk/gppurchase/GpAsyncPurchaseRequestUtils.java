/*
 * Builds Google Play requests for the asynchronous purchase path. It reuses the parent's submit
 * and deliver parameters, adds the SDK transaction id as sdkOrderId, and sends both requests to
 * the async submit and callback endpoints. Deliver requests also get a timestamp and a signature
 * over the secret key, the store purchase data, the local price and that timestamp.
 */
package com.valtelin.sdk.gppurchase;

import android.os.Bundle;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.globalpurchase.GPSyncPurchaseRequest;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.security.SignUtils;

import java.util.Map;

public final class GpAsyncPurchaseRequestUtils extends GPSyncPurchaseRequest {


    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails, Bundle ext) {
        String message = "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + purchaseProductDetails + " ext=" + ext;
        LogHelper.d("GPAsyncPurchaseRequestUtils", message);
        Map<String, String> params = super.getSubmitParams(purchaseInfo, purchaseProductDetails, ext);
        // sdkOrderId is the transaction id GpPurchaseFlow assigns before launch; the deliver
        // request sends it under the same key.
        params.put("sdkOrderId", purchaseInfo.getTransId());
        return params;
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        String message = "getSubmitURL platform=" + platform;
        LogHelper.d("GPAsyncPurchaseRequestUtils", message);
        // The platform argument is only logged; every platform gets the async submit path.
        return ApiEndpoints.INSTANCE.getGooglePlaySubmitAsyncPath();
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext) {
        String message = "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + ext;
        LogHelper.d("GPAsyncPurchaseRequestUtils", message);
        Map<String, String> params = super.getDeliverParams(purchaseInfo, purchaseData, ext);

        String secretKey = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY");
        String timeStamp = ActivityUtils.getTimestamp();
        // A null ext or a missing key becomes an empty string, so the signed text never contains
        // the word null.
        String localCurrency = ext == null ? null : ext.getString("localCurrency");
        localCurrency = localCurrency ==  null ? "" : localCurrency;
        String localMoney = ext == null ? null : ext.getString("localMoney");
        localMoney = localMoney == null ? "" : localMoney;
        // Signs the plain concatenation, with no separators, in this fixed order: secret key,
        // original purchase data, signature, developer payload, local money, local currency,
        // timestamp; the same timestamp is sent as timeStamp, and reordering the parts changes the
        // sign.
        String data = SignUtils.sign(secretKey + purchaseData.getOriginPurchaseData() + purchaseData.getSignature() + purchaseData.getDeveloperPayload() + localMoney + localCurrency + timeStamp);
        // A null purchaseInfo gives a null sdkOrderId value here.
        String sdkOrderId = purchaseInfo != null ? purchaseInfo.getTransId() : null;

        params.put("timeStamp", timeStamp);
        params.put("sign", data);
        params.put("sdkOrderId", sdkOrderId);
        return params;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        String message = "getDeliverURL platform=" + platform;
        LogHelper.d("GPAsyncPurchaseRequestUtils", message);
        // As with submit, the platform only appears in the log.
        return ApiEndpoints.INSTANCE.getGooglePlayCallbackAsyncPath();
    }

}

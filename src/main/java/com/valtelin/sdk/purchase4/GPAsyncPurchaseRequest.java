/*
 * Google Play request builder that targets the asynchronous submit and callback endpoints. It
 * extends the base parameter maps. Submits gain sdkOrderId from the purchase's transId. Deliveries
 * gain a timestamp, a signature over the store data and local price, and the same sdkOrderId. Both
 * URL methods ignore the platform argument and return fixed ApiEndpoints paths.
 */
package com.valtelin.sdk.purchase4;

import android.os.Bundle;

import com.valtelin.sdk.aptoide.GpSyncPurchaseRequest;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.util.CommonUtils;

import java.util.Map;

public final class GPAsyncPurchaseRequest extends GpSyncPurchaseRequest {

    /**
     * 提交参数：在基类字段之上加上 sdkOrderId（取 transId）。
     */
    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle extra) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + extra);
        // The base map is changed in place, so it must be modifiable; sdkOrderId replaces any
        // value the base put under that key.
        Map<String, String> params = super.getSubmitParams(purchaseInfo, productDetails, extra);
        params.put("sdkOrderId", purchaseInfo.getTransId());
        return params;
    }

    @Override
    public String buildPlatformName(PlatformInfo.Platform platform) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return ApiEndpoints.INSTANCE.getGooglePlaySubmitAsyncPath();
    }

    /**
     * 发货参数：在基类之上加上 {@code timeStamp / sign / sdkOrderId}。
     *
     * <p>{@code sign} 的源串按以下顺序拼接：
     * {@code secretKey + originPurchaseData + signature + developerPayload + localMoney + localCurrency + timeStamp}。
     */
    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle ext) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + storePurchaseData + " ext=" + ext);
        Map<String, String> params = super.getDeliverParams(purchaseInfo, storePurchaseData, ext);

        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        // The timestamp is read once and used both inside the signed string and as the timeStamp
        // parameter, so the two always match.
        String timeStamp = CommonUtils.currentTimestamp();
        // A null ext or a missing key gives an empty string, so these two parts are simply left
        // out. For example, with ext null the source is secretKey + purchase data + signature +
        // payload + timestamp.
        String localCurrency = ext != null ? ext.getString("localCurrency") : "";
        if (localCurrency == null) localCurrency = "";
        String localMoney = ext != null ? ext.getString("localMoney") : "";
        if (localMoney == null) localMoney = "";
        // The store fields are joined as they are; a null among them becomes the text null in the
        // source string.
        String signBefore = secretKey + storePurchaseData.getOriginPurchaseData() + storePurchaseData.getSignature() + storePurchaseData.getDeveloperPayload() + localMoney + localCurrency + timeStamp;

        params.put("timeStamp", timeStamp);
        params.put("sign", SignUtil.sign(signBefore));
        // A null purchaseInfo puts a null sdkOrderId instead of failing.
        params.put("sdkOrderId", purchaseInfo != null ? purchaseInfo.getTransId() : null);
        return params;
    }

    @Override
    public String buildPlatformParam(PlatformInfo.Platform platform) {
        LogHelper.d("GPAsyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return ApiEndpoints.INSTANCE.getGooglePlayCallbackAsyncPath();
    }
}

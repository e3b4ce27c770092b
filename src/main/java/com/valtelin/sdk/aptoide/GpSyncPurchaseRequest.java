/*
 * Builds request parameter maps for the Google Play purchase flow. getSubmitParams serves the
 * order submit call and getDeliverParams serves delivery of a completed store purchase, with the
 * endpoint paths coming from ApiEndpoints. Each builder signs, through SignUtil.sign, a fixed
 * concatenation that starts with SECRETKEY, and sends the result as sign alongside the plain
 * values. It then converts the Bundle with RequestEntity.obtain. Caller extras go in last and are
 * outside the signature. Compared with DmmSyncPurchaseRequest, submit also sends cpProductId and
 * deliver always sends gameId and gameCode.
 */
package com.valtelin.sdk.aptoide;

import android.os.Bundle;

import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.purchase2.PurchaseRequestBuilder;
import com.valtelin.sdk.util.CommonUtils;

import java.util.Map;

/**
 * Not final, unlike the other builders here, so subclasses may override any of the four methods.
 */
public class GpSyncPurchaseRequest implements PurchaseRequestBuilder {

    /**
     * Needs non-null purchaseInfo and productDetails, since the sign source dereferences both
     * before anything else; bundle may be null.
     */
    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle bundle) {
        LogHelper.d("GPSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + bundle);
        String timeStamp = CommonUtils.currentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        // The pieces are joined with no separator in this order: secret, PRODUCTID config,
        // serverId, loginAccount, productId, cpOrderId, price micros, currency, timeStamp. With
        // secret k, PRODUCTID g, server 7, account a, product p, order o, micros 1990000, currency
        // USD and time t, the source reads kg7apo1990000USDt. A null piece becomes the text null.
        String sign = secretKey + SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID") + purchaseInfo.getServerId()
                + purchaseInfo.getLoginAccount() + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId()
                + productDetails.getPriceMicros() + productDetails.getCurrencyCode() + timeStamp;
        String productId = purchaseInfo.getProductId();
        String serverId = purchaseInfo.getServerId();
        String roleId = purchaseInfo.getRoleId();
        String roleName = purchaseInfo.getRoleName();
        String roleLevel = purchaseInfo.getRoleLevel();
        String cpOrderId = purchaseInfo.getCpOrderId();
        // cpProductId is sent on submit but is not part of the sign source, so changing it does
        // not change sign.
        String cpProductId = purchaseInfo.getCpProductId();
        String remark = purchaseInfo.getRemark();
        String channelSource = purchaseInfo.getChannelSource();
        String loginAccount = purchaseInfo.getLoginAccount();
        String userId = purchaseInfo.getUserId();
        String localMoney = productDetails.getPriceMicros();
        String localCurrency = productDetails.getCurrencyCode();
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");

        // 24 is an initial capacity hint only.
        Bundle params = new Bundle(24);

        // This is the same timeStamp string that ends the sign source; it must not be recomputed
        // here.
        params.putString("timeStamp", timeStamp);
        params.putString("sign", SignUtil.sign(sign));
        params.putString("productId", productId);
        params.putString("serverId", serverId);
        params.putString("roleId", roleId);
        params.putString("roleName", roleName);
        params.putString("roleLevel", roleLevel);
        params.putString("cpOrderId", cpOrderId);
        params.putString("cpProductId", cpProductId);
        params.putString("remark", remark);
        params.putString("channelSource", channelSource);
        params.putString("loginAccount", loginAccount);
        params.putString("userId", userId);
        params.putString("localMoney", localMoney);
        params.putString("localCurrency", localCurrency);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);
        // Only null is checked; extras are merged after sign, so one with a fixed key, sign
        // included, replaces the value set above.
        if (bundle != null)
            params.putAll(bundle);

        return RequestEntity.obtain(params);
    }

    @Override
    public String buildPlatformName(PlatformInfo.Platform platform) {
        // The platform argument is only logged.
        LogHelper.d("GPSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return ApiEndpoints.INSTANCE.getGooglePlaySubmitPath();
    }

    /**
     * purchaseData must be non-null; purchaseInfo may be null.
     */
    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle bundle) {
        LogHelper.d("GPSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + bundle);
        String timeStamp = CommonUtils.currentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        // The source is built from store data and the time only: secret, original purchase data,
        // store signature, developer payload and timeStamp. Its value therefore does not depend on
        // purchaseInfo.
        String sign = secretKey + purchaseData.getOriginPurchaseData() + purchaseData.getSignature() + purchaseData.getDeveloperPayload() + timeStamp;

        String purchaseDataString = purchaseData.getOriginPurchaseData();
        String dataSignature = purchaseData.getSignature();
        // orderId is taken from the developer payload of the store purchase.
        String orderId = purchaseData.getDeveloperPayload();
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");

        String serverId;
        String roleName;
        String roleId;
        String productId;


        productId = purchaseInfo != null ? purchaseInfo.getProductId() : "";
        serverId = purchaseInfo != null ? purchaseInfo.getServerId() : "";
        roleName = purchaseInfo != null ? purchaseInfo.getRoleName() : "";
        roleId = purchaseInfo != null ? purchaseInfo.getRoleId() : "";
        String roleLevel = purchaseInfo != null ? purchaseInfo.getRoleLevel() : "";
        String cpOrderId = purchaseInfo != null ? purchaseInfo.getCpOrderId() : "";
        String remark = purchaseInfo != null ? purchaseInfo.getRemark() : "";
        String channelSource = purchaseInfo != null ? purchaseInfo.getChannelSource() : "";
        String userId = purchaseInfo != null ? purchaseInfo.getUserId() : "";
        String cpProductId = purchaseInfo != null ? purchaseInfo.getCpProductId() : "";
        String isReward = purchaseInfo != null ? purchaseInfo.isReward() : "";
        String loginAccount = purchaseInfo != null ? purchaseInfo.getLoginAccount() : "";

        Bundle params = new Bundle(24);

        params.putString("timeStamp", timeStamp);
        params.putString("sign", SignUtil.sign(sign));
        params.putString("purchaseData", purchaseDataString);
        params.putString("dataSignature", dataSignature);
        params.putString("orderId", orderId);
        // gameId and gameCode come from config and are sent even when purchaseInfo is null.
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);

        // Role, account and order fields are sent only when purchaseInfo exists; without it the
        // request carries store data, game ids, timeStamp and sign.
        if (purchaseInfo != null) {
            params.putString("loginAccount", loginAccount);
            params.putString("isReward", isReward);
            params.putString("userId", userId);
            params.putString("serverId", serverId);
            params.putString("roleName", roleName);
            params.putString("roleId", roleId);
            params.putString("roleLevel", roleLevel);
            params.putString("productId", productId);
            params.putString("remark", remark);
            params.putString("cpOrderId", cpOrderId);
            params.putString("cpProductId", cpProductId);
            params.putString("channelSource", channelSource);
        }

        // Extras are added after sign and can overwrite any key, including sign and purchaseData.
        if (bundle != null)
            params.putAll(bundle);

        return RequestEntity.obtain(params);
    }

    @Override
    public String buildPlatformParam(PlatformInfo.Platform platform) {
        // The platform argument is only logged; the callback path does not depend on it.
        LogHelper.d("GPSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return ApiEndpoints.INSTANCE.getGooglePlayCallbackPath();
    }
}

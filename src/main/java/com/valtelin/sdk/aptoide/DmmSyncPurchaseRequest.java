/*
 * Builds request parameter maps for a purchase flow whose endpoints are the DMM recibo submit and
 * callback paths from ApiEndpoints. Each builder concatenates a fixed list of values after
 * SECRETKEY, passes the string to SignUtil.sign, and stores the result under sign beside the plain
 * fields. The Bundle then becomes the returned map through RequestEntity.obtain. Caller extras are
 * merged after the sign is computed, so they are not covered by it and can replace any key, sign
 * included. Each method logs its inputs through LogHelper before building.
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

public final class DmmSyncPurchaseRequest implements PurchaseRequestBuilder {

    /**
     * Needs non-null purchaseInfo and productDetails, both dereferenced directly; bundle may be
     * null.
     */
    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle bundle) {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + bundle);

        String userId = purchaseInfo.getUserId();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");

        String currency = productDetails.getCurrencyCode();
        String priceAmountMicros = productDetails.getPriceMicros();

        String timeStamp = CommonUtils.currentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");

        String roleId = purchaseInfo.getRoleId();
        // The order is fixed and there is no separator: secret, PRODUCTID config, serverId,
        // loginAccount, productId, cpOrderId, price micros, currency, timeStamp. With secret k,
        // PRODUCTID g, server s1, account a, product p, order o, micros 990000, currency JPY and
        // time t, the source is kgs1apo990000JPYt. Java string concatenation turns a null piece
        // into the text null. Reordering or dropping a piece changes the signature.
        String sign = secretKey + SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID") + purchaseInfo.getServerId()
                + purchaseInfo.getLoginAccount() + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId()
                + priceAmountMicros + currency + timeStamp;
        String productId = purchaseInfo.getProductId();
        String serverId = purchaseInfo.getServerId();
        String roleName = purchaseInfo.getRoleName();
        String roleLevel = purchaseInfo.getRoleLevel();
        String cpOrderId = purchaseInfo.getCpOrderId();
        String remark = purchaseInfo.getRemark();
        String channelSource = purchaseInfo.getChannelSource();
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        String loginAccount = purchaseInfo.getLoginAccount();
        // 20 is only an initial capacity hint; the bundle still grows to hold extras.
        Bundle params = new Bundle(20);
        // The same timeStamp string feeds both the sign source and this parameter; taking a second
        // timestamp here could make them differ.
        params.putString("timeStamp", timeStamp);
        params.putString("sign", SignUtil.sign(sign));
        params.putString("productId", productId);
        params.putString("serverId", serverId);
        params.putString("roleId", roleId);
        params.putString("roleName", roleName);
        params.putString("roleLevel", roleLevel);
        params.putString("cpOrderId", cpOrderId);
        params.putString("remark", remark);
        params.putString("channelSource", channelSource);
        params.putString("loginAccount", loginAccount);
        params.putString("userId", userId);
        params.putString("localMoney", priceAmountMicros);
        params.putString("localCurrency", currency);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);
        // Only null is checked, since putAll of an empty bundle adds nothing; an extra with a
        // fixed key replaces the value set above without re-signing.
        if (bundle != null)
            params.putAll(bundle);
        return RequestEntity.obtain(params);
    }

    /**
     * The platform argument is only logged; the path does not depend on it.
     */
    @Override
    public String buildPlatformName(PlatformInfo.Platform platform) {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return ApiEndpoints.INSTANCE.getDmmReciboSubmitPath();
    }

    /**
     * purchaseData must be non-null; purchaseInfo may be null, and then only timeStamp, sign,
     * purchaseData, dataSignature and orderId, plus any extras, are sent.
     */
    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle bundle) {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + bundle);
        String timeStamp = CommonUtils.currentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        // The source uses only store data and the time: secret, original purchase data, store
        // signature, developer payload and timeStamp. It therefore comes out the same whether or
        // not purchaseInfo is present.
        String sign = secretKey + purchaseData.getOriginPurchaseData() + purchaseData.getSignature() + purchaseData.getDeveloperPayload() + timeStamp;
        String productId;
        String purchaseDataString = purchaseData.getOriginPurchaseData();
        String dataSignature = purchaseData.getSignature();
        String orderId = purchaseData.getDeveloperPayload();

        String serverId;
        String roleName;
        String roleId;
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
        // Merged last, after sign, so an extra can overwrite sign or any store field that was set
        // above.
        if (bundle != null)
            params.putAll(bundle);
        return RequestEntity.obtain(params);
    }

    @Override
    public String buildPlatformParam(PlatformInfo.Platform platform) {
        // As on the submit side, platform is only logged.
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return ApiEndpoints.INSTANCE.getDmmReciboCallbackPath();
    }
}

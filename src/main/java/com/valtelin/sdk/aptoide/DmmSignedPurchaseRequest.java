/*
 * Builds the signed request parameter maps for a purchase flow. getSubmitParams builds the order
 * submit call and getDeliverParams builds the delivery call made after the store returns purchase
 * data. buildPlatformName and buildPlatformParam supply the matching endpoint paths from
 * ApiEndpoints. Both parameter builders follow the same steps: collect fields into a Bundle, merge
 * caller extras, turn it into a map with RequestEntity.obtain, set fullParamsSign to "1", and sign
 * the whole map together with the SECRETKEY config value. The sign entry is added last, so it is
 * not part of its own source, while every other entry, extras included, is.
 */
package com.valtelin.sdk.aptoide;

import android.os.Bundle;

import com.valtelin.sdk.crypto.HexUtils;
import com.valtelin.sdk.crypto.SignUtil;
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
 * Holds no fields; every value comes from the arguments, the SDKInformation config map and a
 * timestamp taken per call.
 */
public final class DmmSignedPurchaseRequest implements PurchaseRequestBuilder {

    /**
     * Needs non-null purchaseInfo and productDetails, as both are dereferenced directly; bundle
     * may be null or empty. The price goes out as localMoney, which is the micros string from
     * productDetails. gameId is the PRODUCTID config value, not purchaseInfo's productId.
     */
    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle bundle) {
        String userId = purchaseInfo.getUserId();
        String gameCode = SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE");

        String currency = productDetails.getCurrencyCode();
        String priceAmountMicros = productDetails.getPriceMicros();

        String timeStamp = CommonUtils.currentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String loginAccount = purchaseInfo.getLoginAccount();
        String productId;
        String serverId;
        String roleId;
        String roleName;
        String roleLevel;
        String cpOrderId;
        String remark;
        String channelSource;
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        productId = purchaseInfo.getProductId();
        serverId = purchaseInfo.getServerId();
        roleId = purchaseInfo.getRoleId();
        roleName = purchaseInfo.getRoleName();
        roleLevel = purchaseInfo.getRoleLevel();
        cpOrderId = purchaseInfo.getCpOrderId();
        remark = purchaseInfo.getRemark();
        channelSource = purchaseInfo.getChannelSource();
        Bundle params = new Bundle();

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
        params.putString("timeStamp", timeStamp);

        // Extras are merged after the fixed keys, so an extra with the same key, such as
        // timeStamp, replaces the value set above, and that replaced value is what gets signed.
        if (bundle != null && bundle.size() > 0)
            params.putAll(bundle);

        Map<String, String> finalParams = RequestEntity.obtain(params);
        // Set before the sign source is built, so the flag itself is covered by the signature; a
        // caller extra named fullParamsSign is overwritten here.
        finalParams.put("fullParamsSign", "1");
        // The source is built from the entire map plus secretKey, so adding or renaming any
        // parameter above changes the signature without further edits here.
        String signSource = HexUtils.buildSortedQuery(finalParams, secretKey);

        // Added only after the source is built; putting it in earlier would make the signature
        // cover an entry named sign.
        finalParams.put("sign", SignUtil.sign(signSource));

        return finalParams;
    }

    /**
     * Returns the submit path from ApiEndpoints whatever platform is passed; the argument is not
     * read.
     */
    @Override
    public String buildPlatformName(PlatformInfo.Platform platform) {
        return ApiEndpoints.INSTANCE.getAmazonSubmitPath();
    }

    /**
     * purchaseData must be non-null; purchaseInfo may be null, and then only timeStamp,
     * purchaseData, dataSignature and orderId, plus any extras, are sent. orderId is the store's
     * developer payload.
     */
    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle bundle) {
        String timeStamp = CommonUtils.currentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");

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
        Bundle params = new Bundle();

        params.putString("timeStamp", timeStamp);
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
        if (bundle != null && bundle.size() > 0)
            params.putAll(bundle);

        // Same signing tail as getSubmitParams: first the flag, then a whole-map source with
        // secretKey, then sign last.
        Map<String, String> finalParams = RequestEntity.obtain(params);
        finalParams.put("fullParamsSign", "1");

        String signSource = HexUtils.buildSortedQuery(finalParams, secretKey);

        finalParams.put("sign", SignUtil.sign(signSource));

        return finalParams;
    }

    /**
     * Returns the callback path, again without reading platform.
     */
    @Override
    public String buildPlatformParam(PlatformInfo.Platform platform) {
        return ApiEndpoints.INSTANCE.getAmazonCallbackPath();
    }
}

/*
 * Supplies the submit and callback paths and the signed parameter maps for order submission and
 * delivery. Paths come from ApiEndpoints and configuration values from SDKInformation. Each
 * parameter builder fills a Bundle, merges the caller's extras, converts the Bundle with
 * RequestEntity.obtain and adds fullParamsSign. It then signs a sorted query of the whole map
 * using SECRETKEY. The platform argument is only logged, so every platform gets the same path.
 */
package com.valtelin.sdk.aptoide;

import android.os.Bundle;

import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.purchase2.PurchaseRequestBuilder;
import com.valtelin.sdk.crypto.HexUtils;
import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.utils.TimeUtils;

import java.util.AbstractMap;
import java.util.Map;

public final class HWSyncPurchaseRequestUtils implements PurchaseRequestBuilder {
    /**
     * Ignores platform except for logging and returns the same submit path each time.
     */
    @Override
    public String buildPlatformName(PlatformInfo.Platform platform) {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return ApiEndpoints.INSTANCE.getHmsSubmitPath();
    }

    /**
     * Ignores platform except for logging and returns the same callback path each time.
     */
    @Override
    public String buildPlatformParam(PlatformInfo.Platform platform) {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return ApiEndpoints.INSTANCE.getHmsCallbackPath();
    }

    /**
     * purchaseInfo and productDetails are dereferenced directly, so both must be non-null; the
     * extra bundle may be null.
     */
    @Override
    public Map<String, String> buildSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails, Bundle bundle) {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + purchaseProductDetails + " ext=" + bundle);
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        Bundle params = new Bundle(24);
        params.putString("productId", purchaseInfo.getProductId());
        params.putString("serverId", purchaseInfo.getServerId());
        params.putString("roleId", purchaseInfo.getRoleId());
        params.putString("roleName", purchaseInfo.getRoleName());
        params.putString("roleLevel", purchaseInfo.getRoleLevel());
        params.putString("cpOrderId", purchaseInfo.getCpOrderId());
        params.putString("remark", purchaseInfo.getRemark());
        params.putString("channelSource", purchaseInfo.getChannelSource());
        params.putString("loginAccount", purchaseInfo.getLoginAccount());
        params.putString("userId", purchaseInfo.getUserId());
        // localMoney is sent as the product's price in micros, exactly as the details report it,
        // with no conversion.
        params.putString("localMoney", purchaseProductDetails.getPriceMicros());
        params.putString("localCurrency", purchaseProductDetails.getCurrencyCode());
        params.putString("gameId", SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID"));
        params.putString("gameCode", SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE"));
        params.putString("timeStamp", TimeUtils.currentTimestamp());
        params.putString("cpProductId", purchaseInfo.getCpProductId());
        // Extras are merged after the fixed fields, so an extra key with the same name replaces
        // the fixed value, and the signature below still covers it.
        if (bundle != null) {
            params.putAll(bundle);
        }
        AbstractMap<String, String> map = RequestEntity.obtain(params);
        // fullParamsSign is added before signing, so it is part of the signed string; sign is
        // added afterwards and is not.
        map.put("fullParamsSign", "1");
        // HexUtils turns the map and SECRETKEY into a sorted query string, and SignUtil signs that
        // string.
        map.put("sign", SignUtil.sign(HexUtils.buildSortedQuery(map, secretKey)));
        return map;
    }

    /**
     * storePurchaseData must be non-null. If purchaseInfo is null, only the timestamp, purchase
     * data, store signature, order id and extras are sent.
     */
    @Override
    public Map<String, String> buildDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle bundle) {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + storePurchaseData + " ext=" + bundle);
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        Bundle params = new Bundle(24);
        params.putString("timeStamp", TimeUtils.currentTimestamp());
        params.putString("purchaseData", storePurchaseData.getOriginPurchaseData());
        params.putString("dataSignature", storePurchaseData.getSignature());
        // The order id comes from the developer payload of the store purchase.
        params.putString("orderId", storePurchaseData.getDeveloperPayload());
        if (purchaseInfo != null) {
            params.putString("loginAccount", purchaseInfo.getLoginAccount());
            params.putString("isReward", purchaseInfo.isReward());
            params.putString("userId", purchaseInfo.getUserId());
            params.putString("serverId", purchaseInfo.getServerId());
            params.putString("roleName", purchaseInfo.getRoleName());
            params.putString("roleId", purchaseInfo.getRoleId());
            params.putString("roleLevel", purchaseInfo.getRoleLevel());
            params.putString("productId", purchaseInfo.getProductId());
            params.putString("remark", purchaseInfo.getRemark());
            params.putString("cpOrderId", purchaseInfo.getCpOrderId());
            params.putString("cpProductId", purchaseInfo.getCpProductId());
            params.putString("channelSource", purchaseInfo.getChannelSource());
        }
        // Same merge-then-sign order as submission: extras override fixed fields and are covered
        // by the signature.
        if (bundle != null) {
            params.putAll(bundle);
        }
        AbstractMap<String, String> map = RequestEntity.obtain(params);
        map.put("fullParamsSign", "1");
        map.put("sign", SignUtil.sign(HexUtils.buildSortedQuery(map, secretKey)));
        return map;
    }
}

/*
 * Builds the signed parameter maps that a purchase flow sends to its server: one set to submit an
 * order before payment and one to deliver a finished store purchase for checking, plus the
 * endpoint path for each step. Both builders read the secret key and game identifiers from the
 * SDKInformation data map and take a fresh timestamp. They hash a fixed-order concatenation with
 * SignUtils.sign, copy the fields into a Bundle and let RequestEntity.obtain turn it into a string
 * map. A null purchase, product or store-data argument does not throw; the fields it would supply
 * are sent as null.
 */
package com.valtelin.sdk.globalpurchase;

import android.os.Bundle;

import com.valtelin.sdk.crypto.SignUtils;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.endpoints.ApiEndpoints;
import com.valtelin.sdk.core.model.RequestEntity;
import com.valtelin.sdk.core.model.SDKInformation;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.json.ActivityUtils;
import com.valtelin.sdk.purchase3.IRequestUtils;

import java.util.Map;

public final class OneStorePurchaseRequestUtils implements IRequestUtils {
    /**
     * purchaseInfo, productDetails and ext may each be null; every field they would supply then
     * becomes null.
     */
    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo,
                                               PurchaseProductDetails productDetails, Bundle ext) {
        String userId = purchaseInfo != null ? purchaseInfo.getUserId() : null;
        String gameCode = SDKInformation.getInstance().getDataMap().getStringData(
                "GAMECODE");
        String localCurrency = productDetails != null ? productDetails.getCurrencyCode() : null;
        String localMoney = productDetails != null ? productDetails.getPriceMicros() : null;
        // The timestamp is read once so that the value inside the sign and the value sent as
        // timeStamp are the same.
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = SDKInformation.getInstance().getDataMap().getStringData(
                "SECRETKEY");
        String loginAccount = purchaseInfo != null ? purchaseInfo.getLoginAccount() : null;
        String gameId = SDKInformation.getInstance().getDataMap().getStringData(
                "PRODUCTID");
        // The server must rebuild this string in the same order: secret key, game id, server id,
        // login account, product id, cp order id, price micros, currency code, timestamp. Server,
        // product and cp order ids become empty text when missing. A null loginAccount, localMoney
        // or localCurrency is instead concatenated by Java as the word null. For example, server
        // "s1" with no product id adds "s1" and then nothing for the product.
        String sign = SignUtils.sign(
                secretKey + gameId +
                        (purchaseInfo != null && purchaseInfo.getServerId() != null ? purchaseInfo.getServerId() : "") +
                        loginAccount +
                        (purchaseInfo != null && purchaseInfo.getProductId() != null ? purchaseInfo.getProductId() : "") +
                        (purchaseInfo != null && purchaseInfo.getCpOrderId() != null ? purchaseInfo.getCpOrderId() : "") +
                        localMoney +
                        localCurrency +
                        timeStamp
        );
        Bundle params = new Bundle();
        params.putString("sign", sign);
        params.putString("timeStamp", timeStamp);
        params.putString("productId", purchaseInfo != null ? purchaseInfo.getProductId() : null);
        params.putString("serverId", purchaseInfo != null ? purchaseInfo.getServerId() : null);
        params.putString("roleId", purchaseInfo != null ? purchaseInfo.getRoleId() : null);
        params.putString("roleName", purchaseInfo != null ? purchaseInfo.getRoleName() : null);
        params.putString("roleLevel", purchaseInfo != null ? purchaseInfo.getRoleLevel() : null);
        params.putString("cpOrderId", purchaseInfo != null ? purchaseInfo.getCpOrderId() : null);
        params.putString("remark", purchaseInfo != null ? purchaseInfo.getRemark() : null);
        params.putString("channelSource", purchaseInfo != null ? purchaseInfo.getChannelSource() : null);
        params.putString("loginAccount", loginAccount);
        params.putString("userId", userId);
        params.putString("localMoney", localMoney);
        params.putString("localCurrency", localCurrency);
        params.putString("gameId", gameId);
        params.putString("gameCode", gameCode);
        // Extras are merged after the sign is stored, so an ext key named sign or timeStamp
        // replaces the computed value.
        if (null != ext && !ext.isEmpty()) params.putAll(ext);
        return RequestEntity.obtain(params);
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        // The platform argument is not used; every platform gets the same submit path.
        return ApiEndpoints.INSTANCE.getRuStoreSubmitPath();
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo,
                                                StorePurchaseData purchaseData, Bundle ext) {
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = SDKInformation.getInstance().getDataMap().getStringData(
                "SECRETKEY");
        // If purchaseData is null, all four store values stay null, and they still go into the map
        // and the sign.
        String originPurchaseData = purchaseData != null ? purchaseData.getOriginPurchaseData() : null;
        String signature = purchaseData != null ? purchaseData.getSignature() : null;
        String developerPayload = purchaseData != null ? purchaseData.getDeveloperPayload() : null;
        String purchaseToken = purchaseData != null ? purchaseData.getPurchaseToken() : null;

        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("purchaseData", originPurchaseData);
        params.putString("dataSignature", signature);
        params.putString("orderId", developerPayload);
        params.putString("purchaseId", purchaseToken);
        // Without purchaseInfo, only the store fields, the timestamp, the extras and the sign are
        // sent.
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
        if (null != ext && ext.size() > 0) params.putAll(ext);
        Map<String, String> entity = RequestEntity.obtain(params);
        // The sign covers only the secret key, the store data, its signature, the developer
        // payload, the timestamp and the purchase token; purchaseInfo fields and extras are not
        // part of it. It is put into the map returned by RequestEntity.obtain after the extras are
        // in, so an ext sign cannot replace it, and this put relies on that map being modifiable.
        String sign = SignUtils.sign(
                secretKey + originPurchaseData + signature + developerPayload +
                        timeStamp + purchaseToken);
        entity.put("sign", sign);
        return entity;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        // As with the submit URL, the platform is ignored.
        return ApiEndpoints.INSTANCE.getRuStoreCallbackPath();
    }
}

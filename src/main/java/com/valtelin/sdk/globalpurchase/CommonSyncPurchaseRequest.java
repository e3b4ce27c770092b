/*
 * Builds the parameter maps and endpoint paths for the two server calls of a purchase: submit,
 * made with the purchase and store product details, and deliver, made with the store's purchase
 * data. Each params method copies fields into a Bundle, converts it with RequestEntity.obtain,
 * sets fullParamsSign to 1 and then stores a sign derived from the whole map and the SECRETKEY
 * value from the SDKInformation data map. Both paths come from ApiEndpoints.INSTANCE. Because
 * signing happens last, an entry put into the returned map afterwards is not covered by sign.
 */
package com.valtelin.sdk.globalpurchase;

import android.os.Bundle;

import com.valtelin.sdk.crypto.ParamSigner;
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

public final class CommonSyncPurchaseRequest implements IRequestUtils {

    @Override
    public Map<String, String> getSubmitParams(final PurchaseInfo purchaseInfo,
                                               final PurchaseProductDetails productDetails,
                                               final Bundle extBundle) {
        // purchaseInfo and productDetails are dereferenced without a check, so both must be
        // non-null. GAMECODE, SECRETKEY and PRODUCTID are read from the shared SDKInformation data
        // map.
        final String userId = purchaseInfo.getUserId();
        final String gameCode = SDKInformation.getInstance().getDataMap().getStringData("GAMECODE");
        final String localCurrency = productDetails.getCurrencyCode();
        final String localMoney = productDetails.getPriceMicros();
        final String timeStamp = ActivityUtils.getTimeStamp();
        final String secretKey = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY");
        final String loginAccount = purchaseInfo.getLoginAccount();
        final String gameId = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID");

        final Bundle src = new Bundle();
        src.putString("productId", purchaseInfo.getProductId());
        src.putString("serverId", purchaseInfo.getServerId());
        src.putString("roleId", purchaseInfo.getRoleId());
        src.putString("roleName", purchaseInfo.getRoleName());
        src.putString("roleLevel", purchaseInfo.getRoleLevel());
        src.putString("cpOrderId", purchaseInfo.getCpOrderId());
        src.putString("cpSign", purchaseInfo.getCpSign());
        src.putString("remark", purchaseInfo.getRemark());
        src.putString("channelSource", purchaseInfo.getChannelSource());

        src.putString("loginAccount", loginAccount);
        src.putString("userId", userId);
        src.putString("localMoney", localMoney);
        src.putString("localCurrency", localCurrency);
        src.putString("gameId", gameId);
        src.putString("gameCode", gameCode);
        src.putString("timeStamp", timeStamp);
        // Extra entries are merged last, so a key in extBundle replaces the value set above for
        // the same name; an empty bundle is skipped.
        if (extBundle != null && extBundle.size() > 0) {
            src.putAll(extBundle);
        }
        final Map requestMap = RequestEntity.obtain(src);
        // fullParamsSign is added before the signature is computed, so it is part of the map
        // ParamSigner signs. The secret key is only passed to ParamSigner and is not put into the
        // map by this method.
        requestMap.put("fullParamsSign", "1");
        requestMap.put("sign", SignUtils.sign(ParamSigner.sign(requestMap, secretKey)));
        return requestMap;
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        // The submit path is taken from ApiEndpoints and is the same for every platform value.
        return ApiEndpoints.INSTANCE.getAmazonSubmitPath();
    }

    @Override
    public Map<String, String> getDeliverParams(final PurchaseInfo purchaseInfo,
                                                final StorePurchaseData purchaseData,
                                                final Bundle extBundle) {
        final String timeStamp = ActivityUtils.getTimeStamp();
        final String secretKey = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY");

        final Bundle src = new Bundle();
        src.putString("timeStamp", timeStamp);
        src.putString("purchaseData", purchaseData.getOriginPurchaseData());
        src.putString("dataSignature", purchaseData.getSignature());
        // orderId is taken from the store's developer payload, not from purchaseInfo.
        src.putString("orderId", purchaseData.getDeveloperPayload());
        // purchaseInfo may be null; then the request carries only timeStamp, purchaseData,
        // dataSignature, orderId and any extBundle entries. purchaseData itself is dereferenced
        // unconditionally and must be non-null.
        if (purchaseInfo != null) {
            src.putString("loginAccount", purchaseInfo.getLoginAccount());
            src.putString("isReward", purchaseInfo.isReward());
            src.putString("userId", purchaseInfo.getUserId());
            src.putString("serverId", purchaseInfo.getServerId());
            src.putString("roleName", purchaseInfo.getRoleName());
            src.putString("roleId", purchaseInfo.getRoleId());
            src.putString("roleLevel", purchaseInfo.getRoleLevel());
            src.putString("productId", purchaseInfo.getProductId());
            src.putString("remark", purchaseInfo.getRemark());
            src.putString("cpOrderId", purchaseInfo.getCpOrderId());
            src.putString("cpSign", purchaseInfo.getCpSign());
            src.putString("cpProductId", purchaseInfo.getCpProductId());
            src.putString("channelSource", purchaseInfo.getChannelSource());
        }
        if (extBundle != null && extBundle.size() > 0) {
            src.putAll(extBundle);
        }
        final Map requestMap = RequestEntity.obtain(src);
        // As in getSubmitParams, fullParamsSign goes in first so the signature covers it together
        // with every other entry.
        requestMap.put("fullParamsSign", "1");
        requestMap.put("sign", SignUtils.sign(ParamSigner.sign(requestMap, secretKey)));
        return requestMap;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        return ApiEndpoints.INSTANCE.getAmazonCallbackPath();
    }
}

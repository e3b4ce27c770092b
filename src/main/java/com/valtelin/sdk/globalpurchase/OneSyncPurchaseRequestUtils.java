/*
 * Builds signed submit and deliver parameter maps and returns their endpoint paths, following the
 * same secret-key, timestamp and SignUtils.sign scheme as the other request builder. Unlike that
 * builder, submit dereferences purchaseInfo and the product details, and deliver dereferences
 * purchaseData, without checks, so these must be non-null or a NullPointerException is thrown.
 * Both maps also carry the ONESTORE_APPID value as appId and the caller's cpSign. Every method
 * first logs its inputs through LogHelper.d.
 */
package com.valtelin.sdk.globalpurchase;

import android.os.Bundle;

import com.valtelin.sdk.crypto.SignUtils;
import com.valtelin.sdk.common.log.LogHelper;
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

public class OneSyncPurchaseRequestUtils implements IRequestUtils {
    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo,
                                               PurchaseProductDetails purchaseProductDetails, Bundle extParams) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + purchaseProductDetails + " ext=" + extParams);
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY");
        String gameId = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID");
        // The field order matches what the server rebuilds: secret key, game id, server id, login
        // account, product id, cp order id, price micros, currency code, timestamp. The four
        // purchaseInfo values become empty text when null, but a null price or currency is
        // concatenated as the word null. For example, with no server id, the login account follows
        // the game id directly.
        String signStr = secretKey + gameId + (purchaseInfo.getServerId() == null ? "" : purchaseInfo.getServerId()) + (purchaseInfo.getLoginAccount() == null ? "" : purchaseInfo.getLoginAccount()) + (purchaseInfo.getProductId() == null ? "" : purchaseInfo.getProductId()) + (purchaseInfo.getCpOrderId() == null ? "" : purchaseInfo.getCpOrderId()) + purchaseProductDetails.getPriceMicros() + purchaseProductDetails.getCurrencyCode() + timeStamp;
        String sign = SignUtils.sign(signStr);
        // 24 is only an initial capacity hint for the Bundle; it does not limit how many keys the
        // Bundle can hold.
        Bundle params = new Bundle(24);
        params.putString("sign", sign);
        params.putString("timeStamp", timeStamp);
        params.putString("appId", SDKInformation.getInstance().getDataMap().getStringData("ONESTORE_APPID"));
        params.putString("productId", purchaseInfo.getProductId());
        params.putString("serverId", purchaseInfo.getServerId());
        params.putString("roleId", purchaseInfo.getRoleId());
        params.putString("roleName", purchaseInfo.getRoleName());
        params.putString("roleLevel", purchaseInfo.getRoleLevel());
        params.putString("cpOrderId", purchaseInfo.getCpOrderId());
        params.putString("cpSign", purchaseInfo.getCpSign());
        params.putString("remark", purchaseInfo.getRemark());
        params.putString("channelSource", purchaseInfo.getChannelSource());
        params.putString("loginAccount", purchaseInfo.getLoginAccount());
        params.putString("userId", purchaseInfo.getUserId());
        params.putString("localMoney", purchaseProductDetails.getPriceMicros());
        params.putString("localCurrency", purchaseProductDetails.getCurrencyCode());
        params.putString("gameId", gameId);
        params.putString("gameCode", SDKInformation.getInstance().getDataMap().getStringData("GAMECODE"));
        // Extras are merged after sign and timeStamp, so ext keys with those names override the
        // computed values.
        if (extParams != null) params.putAll(extParams);
        return RequestEntity.obtain(params);
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        // The platform is only logged; the same path is returned for every platform.
        return ApiEndpoints.INSTANCE.getOneStoreSubmitPath();
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo,
                                                StorePurchaseData purchaseData, Bundle ext) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + ext);
        String timeStamp = ActivityUtils.getTimeStamp();
        String secretKey = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY");
        String originPurchaseData = purchaseData.getOriginPurchaseData();
        String signature = purchaseData.getSignature();
        String developerPayload = purchaseData.getDeveloperPayload();
        // Unlike the other builder's delivery sign, the purchase token is not included, and any
        // null store value is concatenated as the word null.
        String signStr = secretKey + originPurchaseData + signature + developerPayload + timeStamp;
        String sign = SignUtils.sign(signStr);
        Bundle bundle = new Bundle(16);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);
        bundle.putString("appId", SDKInformation.getInstance().getDataMap().getStringData("ONESTORE_APPID"));
        // txid, dataSignature and orderId carry exactly the values that went into the sign, so the
        // server can recompute it from the request.
        bundle.putString("txid", purchaseData.getOriginPurchaseData());
        bundle.putString("dataSignature", purchaseData.getSignature());
        bundle.putString("orderId", purchaseData.getDeveloperPayload());
        // Here purchaseInfo may be null, and then only store fields, appId, the timestamp, the
        // extras and the sign are sent.
        if (purchaseInfo != null) {
            bundle.putString("loginAccount", purchaseInfo.getLoginAccount());
            bundle.putString("isReward", purchaseInfo.isReward());
            bundle.putString("userId", purchaseInfo.getUserId());
            bundle.putString("serverId", purchaseInfo.getServerId());
            bundle.putString("roleName", purchaseInfo.getRoleName());
            bundle.putString("roleId", purchaseInfo.getRoleId());
            bundle.putString("roleLevel", purchaseInfo.getRoleLevel());
            bundle.putString("productId", purchaseInfo.getProductId());
            bundle.putString("remark", purchaseInfo.getRemark());
            bundle.putString("cpOrderId", purchaseInfo.getCpOrderId());
            bundle.putString("cpSign", purchaseInfo.getCpSign());
            bundle.putString("cpProductId", purchaseInfo.getCpProductId());
            bundle.putString("channelSource", purchaseInfo.getChannelSource());
        }
        // Extras are merged last and can replace the computed sign, because the sign was put into
        // the Bundle before them.
        if (ext != null) bundle.putAll(ext);
        return RequestEntity.obtain(bundle);
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        // The platform is only logged; the deliver path does not depend on it.
        return ApiEndpoints.INSTANCE.getOneStoreCallbackV5Path();
    }
}

/*
 * Supplies the submit and callback paths and the parameter maps for this store's submission and
 * delivery requests. Paths come from ApiEndpoints and configuration values from SDKInformation.
 * Unlike HWSyncPurchaseRequestUtils, each signature is computed from a fixed concatenation of
 * selected values before the Bundle is filled. The caller's extras are merged afterwards, so they
 * are not part of the signed string. Each builder reads ONESTORE_APPID and SECRETKEY and takes one
 * timestamp per call.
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
import com.valtelin.sdk.crypto.SignUtil;
import com.valtelin.sdk.utils.TimeUtils;

import java.util.Map;

public class OneSyncPurchaseRequestUtils implements PurchaseRequestBuilder {
    /**
     * Ignores platform except for logging and returns the same submit path each time.
     */
    @Override
    public String buildPlatformName(PlatformInfo.Platform platform) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return ApiEndpoints.INSTANCE.getOneStoreSubmitPath();
    }

    /**
     * Ignores platform except for logging and returns the same callback path each time.
     */
    @Override
    public String buildPlatformParam(PlatformInfo.Platform platform) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return ApiEndpoints.INSTANCE.getOneStoreCallbackV5Path();
    }

    /**
     * purchaseInfo and productDetails are dereferenced directly, so both must be non-null; the
     * extra bundle may be null.
     */
    @Override
    public Map<String, String> buildSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails purchaseProductDetails, Bundle bundle) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + purchaseProductDetails + " ext=" + bundle);
        // The timestamp is read once and used both in the signed string and as the timeStamp
        // field, so the two match unless an extra replaces timeStamp.
        String currentTimestamp = TimeUtils.currentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        String gameId = SDKInformation.getInstance().getConfigMap().getStringData("PRODUCTID");
        // The values are joined with no separators in this order: secret, gameId, serverId,
        // loginAccount, productId, cpOrderId, price micros, currency, timestamp. A null value adds
        // the text null. For example, K, G, S1, A, P, C, 990000, USD and T give KGS1APC990000USDT.
        String signSource = secretKey + gameId + purchaseInfo.getServerId() + purchaseInfo.getLoginAccount() + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() + purchaseProductDetails.getPriceMicros() + purchaseProductDetails.getCurrencyCode() + currentTimestamp;
        Bundle params = new Bundle(24);
        params.putString("sign", SignUtil.sign(signSource));
        params.putString("timeStamp", currentTimestamp);
        params.putString("appId", SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID"));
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
        params.putString("localMoney", purchaseProductDetails.getPriceMicros());
        params.putString("localCurrency", purchaseProductDetails.getCurrencyCode());
        params.putString("gameId", gameId);
        params.putString("gameCode", SDKInformation.getInstance().getConfigMap().getStringData("GAMECODE"));
        // Extras go in last and can replace any fixed field, including sign and timeStamp; the
        // signature does not cover them.
        if (bundle != null) {
            params.putAll(bundle);
        }
        return RequestEntity.obtain(params);
    }

    @Override
    public Map<String, String> buildDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle bundle) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + storePurchaseData + " ext=" + bundle);
        // One timestamp serves both the signed string and the timeStamp field.
        String currentTimestamp = TimeUtils.currentTimestamp();
        String secretKey = SDKInformation.getInstance().getConfigMap().getStringData("SECRETKEY");
        // The delivery signature joins secret, purchase data, store signature, developer payload
        // and timestamp; for example, K, P, S, O and T give KPSOT.
        String signSource = secretKey + storePurchaseData.getOriginPurchaseData() + storePurchaseData.getSignature() + storePurchaseData.getDeveloperPayload() + currentTimestamp;
        Bundle params = new Bundle(16);
        params.putString("timeStamp", currentTimestamp);
        params.putString("sign", SignUtil.sign(signSource));
        params.putString("appId", SDKInformation.getInstance().getConfigMap().getStringData("ONESTORE_APPID"));
        // The original purchase data is sent under txid and is also part of the signed string
        // above.
        params.putString("txid", storePurchaseData.getOriginPurchaseData());
        params.putString("dataSignature", storePurchaseData.getSignature());
        params.putString("orderId", storePurchaseData.getDeveloperPayload());
        // purchaseInfo may be null; then only the store data, app id, timestamp, sign and extras
        // are sent.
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
        // As in submission, extras go in after signing and can replace the signed fields.
        if (bundle != null) {
            params.putAll(bundle);
        }
        return RequestEntity.obtain(params);
    }
}

/*
 * Builds the submit and deliver request parameters and endpoint paths for a purchase, and logs
 * each call's inputs through LogHelper. Each params method hashes a fixed concatenation that
 * starts with the SECRETKEY value and uses the same timeStamp string it then sends. It places the
 * result under sign before the other fields are copied in. The returned map is whatever
 * RequestEntity.obtain builds from the bundle, and nothing is added after conversion, so sign
 * covers only the concatenated fields, not the full parameter set.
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

public final class DMMSyncPurchaseRequest implements IRequestUtils {

    @Override
    public Map<String, String> getSubmitParams(final PurchaseInfo purchaseInfo,
                                               final PurchaseProductDetails productDetails,
                                               final Bundle extBundle) {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + extBundle);
        // purchaseInfo and productDetails are dereferenced here, so both must be non-null for a
        // submit.
        final String userId = purchaseInfo.getUserId();
        final String gameCode = SDKInformation.getInstance().getDataMap().getStringData("GAMECODE");
        final String localCurrency = productDetails.getCurrencyCode();
        final String localMoney = productDetails.getPriceMicros();
        final String timeStamp = ActivityUtils.getTimeStamp();
        final String secretKey = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY");
        final String loginAccount = purchaseInfo.getLoginAccount();
        final String gameId = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID");

        final String serverId = purchaseInfo.getServerId();
        final String productId = purchaseInfo.getProductId();
        final String cpOrderId = purchaseInfo.getCpOrderId();
        final StringBuilder signBuilder = new StringBuilder();
        // The concatenation order is secretKey, gameId, serverId, loginAccount, productId,
        // cpOrderId, localMoney, localCurrency, timeStamp, with no separators. For example,
        // serverId s1, loginAccount null, productId p9 and cpOrderId c7 contribute s1p9c7. The
        // four purchase fields map null to an empty string, while StringBuilder appends a null
        // secretKey, gameId, price or currency as the text null.
        signBuilder.append(secretKey).append(gameId)
                .append(serverId == null ? "" : serverId)
                .append(loginAccount == null ? "" : loginAccount)
                .append(productId == null ? "" : productId)
                .append(cpOrderId == null ? "" : cpOrderId)
                .append(localMoney).append(localCurrency).append(timeStamp);
        final String signSource = signBuilder.toString();
        final Bundle src = new Bundle(20);
        src.putString("timeStamp", timeStamp);
        // timeStamp is read once and reused both in signSource and as a parameter, so the two
        // always agree.
        src.putString("sign", SignUtils.sign(signSource));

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

        // extBundle entries are merged after sign and timeStamp are set, so an extBundle key of
        // the same name replaces them; an empty bundle adds nothing.
        if (extBundle != null) {
            src.putAll(extBundle);
        }

        final Map requestMap = RequestEntity.obtain(src);

        return requestMap;
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        // The submit path comes from ApiEndpoints and is the same for every platform value;
        // platform only appears in the log line.
        return ApiEndpoints.INSTANCE.getDmmReciboSubmitPath();
    }

    @Override
    public Map<String, String> getDeliverParams(final PurchaseInfo purchaseInfo,
                                                final StorePurchaseData purchaseData,
                                                final Bundle extBundle) {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + extBundle);
        final String timeStamp = ActivityUtils.getTimeStamp();
        final String secretKey = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY");

        final StringBuilder signBuilder = new StringBuilder();
        // Delivery signs secretKey, the original purchase data, the store signature, the developer
        // payload and timeStamp, concatenated in that order. None of these is null-guarded, so a
        // null part becomes the text null.
        signBuilder.append(secretKey).append(purchaseData.getOriginPurchaseData())
                .append(purchaseData.getSignature()).append(purchaseData.getDeveloperPayload())
                .append(timeStamp);
        final String signSource = signBuilder.toString();
        final Bundle src = new Bundle(24);
        src.putString("timeStamp", timeStamp);
        src.putString("sign", SignUtils.sign(signSource));

        src.putString("purchaseData", purchaseData.getOriginPurchaseData());
        src.putString("dataSignature", purchaseData.getSignature());
        src.putString("orderId", purchaseData.getDeveloperPayload());
        // With a null purchaseInfo, only the store data, timeStamp, sign and extBundle entries are
        // sent. purchaseData must be non-null because it is used unconditionally above.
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
        if (extBundle != null) {
            src.putAll(extBundle);
        }
        final Map requestMap = RequestEntity.obtain(src);

        return requestMap;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("DMMSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        // Pairs with getDeliverParams; like the submit path it depends only on ApiEndpoints, not
        // on platform.
        return ApiEndpoints.INSTANCE.getDmmReciboCallbackPath();
    }
}

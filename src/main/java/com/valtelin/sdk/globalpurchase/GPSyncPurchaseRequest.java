/*
 * Prepares the parameter maps and endpoint paths for submitting a purchase and for delivering it
 * after the store returns purchase data, and logs every call. Each params method reads the
 * timeStamp once and hashes a fixed concatenation headed by the SECRETKEY value into sign. It then
 * fills a Bundle with purchase, product and game identifiers, merges any extBundle last and
 * converts the result with RequestEntity.obtain. Nothing is added after conversion, so sign covers
 * only the concatenated fields.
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

/**
 * Not declared final, so a subclass can override any of the four IRequestUtils methods.
 */
public class GPSyncPurchaseRequest implements IRequestUtils {

    @Override
    public Map<String, String> getSubmitParams(final PurchaseInfo purchaseInfo,
                                               final PurchaseProductDetails purchaseProductDetails,
                                               final Bundle extBundle) {
        LogHelper.d("GPSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + purchaseProductDetails + " ext=" + extBundle);
        final String timeStamp = ActivityUtils.getTimeStamp();
        final String secretKey = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY");
        final String gameId = SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID");

        // purchaseInfo and purchaseProductDetails are dereferenced without checks, so a submit
        // needs both non-null.
        final String serverId = purchaseInfo.getServerId();
        final String loginAccount = purchaseInfo.getLoginAccount();
        final String productId = purchaseInfo.getProductId();
        final String cpOrderId = purchaseInfo.getCpOrderId();
        final String localMoney = purchaseProductDetails.getPriceMicros();
        final String localCurrency = purchaseProductDetails.getCurrencyCode();
        final StringBuilder signBuilder = new StringBuilder();
        // The sign source is secretKey, gameId, serverId, loginAccount, productId, cpOrderId,
        // localMoney, localCurrency and timeStamp, joined with no separator. For instance,
        // productId p9, cpOrderId c7 and a null serverId and loginAccount give the segment p9c7.
        // Only those four purchase fields are null-guarded. cpProductId and the role and user
        // fields are sent but not signed.
        signBuilder.append(secretKey).append(gameId)
                .append(serverId == null ? "" : serverId)
                .append(loginAccount == null ? "" : loginAccount)
                .append(productId == null ? "" : productId)
                .append(cpOrderId == null ? "" : cpOrderId)
                .append(localMoney).append(localCurrency).append(timeStamp);
        final String signSource = signBuilder.toString();
        // Capacity 24 is only an initial size hint; the bundle grows if extBundle adds more keys.
        final Bundle src = new Bundle(24);
        src.putString("timeStamp", timeStamp);
        // sign is set before the copied fields and extBundle, so an extBundle entry named sign or
        // timeStamp replaces the computed values.
        src.putString("sign", SignUtils.sign(signSource));

        src.putString("productId", purchaseInfo.getProductId());
        src.putString("serverId", purchaseInfo.getServerId());
        src.putString("roleId", purchaseInfo.getRoleId());
        src.putString("roleName", purchaseInfo.getRoleName());
        src.putString("roleLevel", purchaseInfo.getRoleLevel());
        src.putString("cpOrderId", purchaseInfo.getCpOrderId());
        src.putString("cpSign", purchaseInfo.getCpSign());
        src.putString("cpProductId", purchaseInfo.getCpProductId());
        src.putString("remark", purchaseInfo.getRemark());
        src.putString("channelSource", purchaseInfo.getChannelSource());

        src.putString("loginAccount", purchaseInfo.getLoginAccount());
        src.putString("userId", purchaseInfo.getUserId());
        src.putString("localMoney", purchaseProductDetails.getPriceMicros());
        src.putString("localCurrency", purchaseProductDetails.getCurrencyCode());
        src.putString("gameId", gameId);
        // gameCode is sent but, unlike gameId, is not part of the signature.
        src.putString("gameCode", SDKInformation.getInstance().getDataMap().getStringData("GAMECODE"));

        if (extBundle != null) {
            src.putAll(extBundle);
        }
        final Map requestMap = RequestEntity.obtain(src);

        return requestMap;
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("GPSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        // Both paths come from ApiEndpoints.INSTANCE and do not vary with platform, which is only
        // logged.
        return ApiEndpoints.INSTANCE.getGooglePlaySubmitPath();
    }

    @Override
    public Map<String, String> getDeliverParams(final PurchaseInfo purchaseInfo,
                                                final StorePurchaseData storePurchaseData,
                                                final Bundle bundle) {
        LogHelper.d("GPSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + storePurchaseData + " ext=" + bundle);
        final String timeStamp = ActivityUtils.getTimeStamp();
        final String secretKey = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY");
        final StringBuilder signBuilder = new StringBuilder();
        // Delivery signs secretKey, the original purchase data, its store signature, the developer
        // payload and timeStamp, in that order. None is null-guarded, so a null piece is appended
        // as the text null.
        signBuilder.append(secretKey).append(storePurchaseData.getOriginPurchaseData())
                .append(storePurchaseData.getSignature()).append(storePurchaseData.getDeveloperPayload())
                .append(timeStamp);
        final String signSource = signBuilder.toString();
        final Bundle src = new Bundle(24);
        src.putString("timeStamp", timeStamp);
        src.putString("sign", SignUtils.sign(signSource));

        src.putString("purchaseData", storePurchaseData.getOriginPurchaseData());
        src.putString("dataSignature", storePurchaseData.getSignature());
        src.putString("orderId", storePurchaseData.getDeveloperPayload());
        // gameId and gameCode are added on delivery regardless of purchaseInfo, so a delivery
        // without purchaseInfo still carries them.
        src.putString("gameId", SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID"));
        src.putString("gameCode", SDKInformation.getInstance().getDataMap().getStringData("GAMECODE"));
        // When purchaseInfo is null, only store data, game identifiers, timeStamp, sign and bundle
        // entries are sent. storePurchaseData must be non-null, since it is read unconditionally.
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
        // bundle is merged last, so its keys override any value above, including sign.
        if (bundle != null) {
            src.putAll(bundle);
        }
        final Map requestMap = RequestEntity.obtain(src);

        return requestMap;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("GPSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return ApiEndpoints.INSTANCE.getGooglePlayCallbackPath();
    }
}

/*
 * Prepares signed parameter maps and endpoint paths for submitting and delivering a purchase, and
 * logs each call's inputs. Each params method copies purchase data and either product details or
 * store data, plus a fresh timeStamp, into a Bundle and merges extBundle last. It then converts
 * the bundle with RequestEntity.obtain, sets fullParamsSign to 1, and only then computes sign from
 * the whole map with the SECRETKEY value. Because signing runs on the converted map, every
 * parameter, including extBundle entries, is covered, but an entry put into the returned map later
 * would not be.
 */
package com.valtelin.sdk.globalpurchase;

import android.os.Bundle;

import com.valtelin.sdk.crypto.ParamSigner;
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

import java.util.AbstractMap;
import java.util.Map;

public final class HWSyncPurchaseRequest implements IRequestUtils {

    @Override
    public Map<String, String> getSubmitParams(final PurchaseInfo purchaseInfo,
                                               final PurchaseProductDetails productDetails,
                                               final Bundle extBundle) {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + extBundle);
        final String secretKey = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY");

        final Bundle src = new Bundle(24);
        // purchaseInfo and productDetails are dereferenced without checks, so both must be
        // non-null.
        src.putString("productId", purchaseInfo.getProductId());
        src.putString("serverId", purchaseInfo.getServerId());
        src.putString("roleId", purchaseInfo.getRoleId());
        src.putString("roleName", purchaseInfo.getRoleName());
        src.putString("roleLevel", purchaseInfo.getRoleLevel());
        src.putString("cpOrderId", purchaseInfo.getCpOrderId());
        src.putString("cpSign", purchaseInfo.getCpSign());
        src.putString("remark", purchaseInfo.getRemark());
        src.putString("channelSource", purchaseInfo.getChannelSource());

        src.putString("loginAccount", purchaseInfo.getLoginAccount());
        src.putString("userId", purchaseInfo.getUserId());
        src.putString("localMoney", productDetails.getPriceMicros());
        src.putString("localCurrency", productDetails.getCurrencyCode());
        src.putString("gameId", SDKInformation.getInstance().getDataMap().getStringData("PRODUCTID"));
        src.putString("gameCode", SDKInformation.getInstance().getDataMap().getStringData("GAMECODE"));

        src.putString("timeStamp", ActivityUtils.getTimeStamp());
        // cpProductId is included on submit, so the full-map signature covers it as well.
        src.putString("cpProductId", purchaseInfo.getCpProductId());
        // extBundle is merged after the fixed fields, so a same-named key replaces them. Because
        // sign is computed afterwards, an extBundle value for sign or fullParamsSign is
        // overwritten.
        if (extBundle != null) {
            src.putAll(extBundle);
        }

        final AbstractMap requestMap = RequestEntity.obtain(src);
        // fullParamsSign must be set before the sign call so that it is among the signed entries.
        requestMap.put("fullParamsSign", "1");
        // the sign covers all request parameters
        requestMap.put("sign", SignUtils.sign(ParamSigner.sign(requestMap, secretKey)));
        return requestMap;
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        // The path comes from ApiEndpoints and is the same for every platform value.
        return ApiEndpoints.INSTANCE.getHmsSubmitPath();
    }

    @Override
    public Map<String, String> getDeliverParams(final PurchaseInfo purchaseInfo,
                                                final StorePurchaseData purchaseData,
                                                final Bundle extBundle) {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + extBundle);
        final String secretKey = SDKInformation.getInstance().getDataMap().getStringData("SECRETKEY");
        final Bundle src = new Bundle(24);
        src.putString("timeStamp", ActivityUtils.getTimeStamp());
        src.putString("purchaseData", purchaseData.getOriginPurchaseData());
        src.putString("dataSignature", purchaseData.getSignature());
        // orderId carries the developer payload from the store data, not a value from
        // purchaseInfo.
        src.putString("orderId", purchaseData.getDeveloperPayload());
        // A null purchaseInfo leaves only timeStamp, store data and extBundle entries.
        // purchaseData is read unconditionally above and must be non-null.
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
        final AbstractMap requestMap = RequestEntity.obtain(src);
        // The order is the same as on submit: fullParamsSign is set, then sign is computed over
        // the whole map including it. The secret key is passed to ParamSigner but is not put into
        // the map.
        requestMap.put("fullParamsSign", "1");
        requestMap.put("sign", SignUtils.sign(ParamSigner.sign(requestMap, secretKey)));

        return requestMap;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        // This is the callback path used with getDeliverParams, taken from ApiEndpoints regardless
        // of platform.
        return ApiEndpoints.INSTANCE.getHmsCallbackPath();
    }
}

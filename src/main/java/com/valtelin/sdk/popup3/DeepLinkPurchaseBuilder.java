/*
 * Builds a purchase from deeplink popup parameters. It tags the channel source as "deepLinkPopup",
 * copies "deepLinkId" from the JSON, and adds a non-empty deepLinkId to the base verification.
 */
package com.valtelin.sdk.popup3;

import com.valtelin.sdk.util.StringUtils;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

public final class DeepLinkPurchaseBuilder extends PopupIapStrategy {

    @Override
    public PurchaseInfo parsePurchaseInfo(JSONObject paramsJson) {
        PurchaseInfo purchaseInfo = super.parsePurchaseInfo(paramsJson);
        purchaseInfo.setChannelSource("deepLinkPopup");
        // optString gives a string even when the key is absent.
        purchaseInfo.setDeepLinkId(paramsJson.optString("deepLinkId"));
        return purchaseInfo;
    }

    @Override
    public boolean verifyPurchase(PurchaseInfo purchaseInfo) {
        // The deeplink id is only checked if the base verification passes.
        return super.verifyPurchase(purchaseInfo) && StringUtils.isNotEmpty(purchaseInfo.getDeepLinkId());
    }
}

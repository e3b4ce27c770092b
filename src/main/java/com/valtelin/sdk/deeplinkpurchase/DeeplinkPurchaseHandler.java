/*
 * Adjusts popup in-app purchases that come from a deeplink. Parsing tags the purchase with the
 * deepLinkPopup channel source, clears the popup source and copies the request's deepLinkId onto
 * the popup info. Verification also requires that the id has text.
 */
package com.valtelin.sdk.deeplinkpurchase;

import com.valtelin.sdk.core.purchase.model.PopupInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.iap.IAPActivityStrategyContext;
import com.valtelin.sdk.util.StringUtils;

import org.json.JSONObject;

public final class DeeplinkPurchaseHandler extends PopupIapActivityStrategy {
    @Override
    public PurchaseInfo parsePurchaseInfo(JSONObject params, IAPActivityStrategyContext strategyContext) {
        PurchaseInfo purchaseInfo = super.parsePurchaseInfo(params, strategyContext);
        PurchaseInfo purchaseInfo1 = purchaseInfo;
        purchaseInfo1.setChannelSource("deepLinkPopup");
        PopupInfo popupInfo = purchaseInfo.getPopupInfo();
        // Popup fields are set only when the parent parse produced popup info; otherwise the
        // request's deepLinkId is not kept anywhere.
        if (popupInfo != null) {
            popupInfo = purchaseInfo.getPopupInfo();
            popupInfo.setPopupSource("");
            popupInfo = purchaseInfo.getPopupInfo();
            String deepLinkId = params.optString("deepLinkId");
            popupInfo.setDeepLinkId(deepLinkId);
        }

        return purchaseInfo;
    }

    @Override
    public boolean verifyPurchase(PurchaseInfo params) {
        boolean verify = super.verifyPurchase(params);
        if (!verify) {
            return false;
        }

        PopupInfo config = params.getPopupInfo();
        String deepLinkId = config != null ? config.getDeepLinkId() : null;
        // A missing popup info or id is turned into an empty string before the hasText check.
        if (deepLinkId == null) {
            deepLinkId = "";
        }

        return StringUtils.hasText(deepLinkId);
    }
}

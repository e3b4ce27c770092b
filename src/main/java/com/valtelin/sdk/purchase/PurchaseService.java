/*
 * Contract for the store back end that a PurchaseRequest carries as its serverAction. It maps a
 * platform to its code and to a parameter string that includes a channel source, and it builds
 * parameter maps for receipts and purchases. It launches and consumes purchases asynchronously
 * through a PurchaseListener, and it builds an order object directly. Purchase, launch and consume
 * calls each take a Bundle of extras.
 */
package com.valtelin.sdk.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.billing.DeliverInfo;

import java.util.Map;

public interface PurchaseService {

    String getPlatformCode(PlatformInfo.Platform platform);

    String buildPlatformParam(PlatformInfo.Platform platform, String channelSource);

    Map<String, String> buildReceiptParams(PurchaseOrderInfo purchaseOrderInfo,
            StorePurchaseData storePurchaseData);

    Map<String, String> buildPurchaseParams(PurchaseInfo purchaseInfo,
            StorePurchaseData storePurchaseData, Bundle bundle);

    void launchPurchase(Activity activity, PurchaseInfo purchaseInfo,
            PurchaseProductDetails purchaseProductDetails, Bundle bundle,
            PurchaseListener<PurchaseOrderInfo> purchaseListener);

    void consumePurchase(Activity activity, PurchaseInfo purchaseInfo,
            StorePurchaseData storePurchaseData, Bundle bundle,
            PurchaseListener<DeliverInfo> purchaseListener);

    /**
     * Unlike launch and consume, returns its result directly instead of through a listener.
     */
    PurchaseOrderInfo createOrder(String orderId, PurchaseInfo purchaseInfo,
            PurchaseProductDetails productDetails);
}

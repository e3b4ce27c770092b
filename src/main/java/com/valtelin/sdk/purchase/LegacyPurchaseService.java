/*
 * Contract for a store back end in the older purchase flow. It maps a platform to its code, builds
 * parameter maps for purchase and receipt requests, and launches and consumes purchases
 * asynchronously. Results come back through a PurchaseListener as a PurchaseOrderInfo or a
 * DeliverInfo. Unlike PurchaseService, none of its calls take a Bundle of extras.
 */
package com.valtelin.sdk.purchase;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.callback2.PurchaseListener;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.billing.DeliverInfo;

import java.util.Map;

public interface LegacyPurchaseService {

    String getPlatformCode(PlatformInfo.Platform platform);

    /**
     * The only method here that needs a Context.
     */
    @Deprecated
    Map<String, String> buildPurchaseParams(Context context, PurchaseInfo purchaseInfo,
            StorePurchaseData storePurchaseData);

    Map<String, String> buildReceiptParams(PurchaseOrderInfo purchaseOrderInfo,
            StorePurchaseData storePurchaseData);

    void launchPurchase(Activity activity, PurchaseInfo purchaseInfo,
            PurchaseProductDetails productDetails,
            PurchaseListener<PurchaseOrderInfo> purchaseListener);

    void consumePurchase(Activity activity, PurchaseInfo purchaseInfo,
            StorePurchaseData storePurchaseData,
            PurchaseListener<DeliverInfo> purchaseListener);
}

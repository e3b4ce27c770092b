/*
 * Contract for a store-specific purchase backend. It maps a platform to its code and builds the
 * string map stored on the server from an order and store purchase data. It launches a purchase
 * either for a store item, which reports DeliverInfo, or for queried product details, which report
 * OrderInfo, through the given listener.
 */
package com.valtelin.sdk.purchase;

import android.app.Activity;
import android.content.Context;

import com.valtelin.sdk.billing.DeliverInfo;
import com.valtelin.sdk.component.core.model.PlatformInfo;
import com.valtelin.sdk.core.purchase.model.OrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseProductDetails;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.purchaselistener.PurchaseListener;

import java.util.Map;

public interface PurchaseGateway {

    String getPlatformCode(PlatformInfo.Platform platform);


    /**
     * 回调存入服务器数据
     */
    Map<String, String> toRequestMap(OrderInfo purchaseAction, StorePurchaseData purchaseData);

    /**
     * Older form of toRequestMap that takes a Context and PurchaseInfo where the newer form takes
     * an OrderInfo.
     */
    @Deprecated
    Map<String, String> toLegacyMap(Context context,
                                    PurchaseInfo purchaseInfo,
                                    StorePurchaseData purchaseData);


    /**
     * 拉起充值
     */
    void purchaseStoreItem(final Activity activity,
                           PurchaseInfo info,
                           StorePurchaseData storeData,
                           PurchaseListener<DeliverInfo> listener);

    void purchaseProduct(Activity activity,
                         PurchaseInfo purchaseInfo,
                         PurchaseProductDetails productDetails,
                         PurchaseListener<OrderInfo> listener);
}

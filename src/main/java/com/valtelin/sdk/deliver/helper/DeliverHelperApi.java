/*
 * Contract for a delivery helper: build an order for a store purchase, name its reward, and say
 * whether a purchase can be or is deliverable.
 */
package com.valtelin.sdk.deliver.helper;

import android.content.Context;

import androidx.annotation.NonNull;

import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

public interface DeliverHelperApi {
    @NonNull
    PurchaseOrderInfo createOrderInfo(@NonNull PurchaseInfo userPurchaseInfo, @NonNull StorePurchaseData localPurchase);

    boolean canDeliver(@NonNull Context context, StorePurchaseData storePurchaseData);

    @NonNull
    String getReward();

    /**
     * BaseDeliverHelper.filterPurchases keeps only purchases for which this returns true.
     */
    boolean isDeliverable(@NonNull Context context, StorePurchaseData storePurchaseData);
}

/*
 * Same filtering signature as PurchaseDataFilter, implemented by DeliverManager to merge every
 * deliverer's results.
 */
package com.valtelin.sdk.deliver2;

import androidx.annotation.Nullable;

import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

import java.util.List;

public interface PurchaseFilter {

    @Nullable
    List<StorePurchaseData> filterPurchases(@Nullable List<? extends StorePurchaseData> originalPurchases);

}

/*
 * Narrows a list of store purchases; BaseDeliverHelper returns null for null input and a new list
 * otherwise.
 */
package com.valtelin.sdk.deliver2;

import androidx.annotation.Nullable;

import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

import java.util.List;

public interface PurchaseDataFilter {

    @Nullable
    List<StorePurchaseData> filterPurchases(@Nullable List<? extends StorePurchaseData> originalPurchases);
}

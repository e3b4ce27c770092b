/*
 * Deliverer callbacks: kept purchases before their orders are created, none kept, and errors
 * forwarded by DeliverManager.notifyError.
 */
package com.valtelin.sdk.deliver2;

import androidx.annotation.Nullable;

import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface PurchaseDeliverCallback {
    void onPurchasesFiltered(@NotNull List<? extends StorePurchaseData> purchaseList);
    void onNoPurchases();

    void onError(int errorCode, @Nullable String errorMsg);
}

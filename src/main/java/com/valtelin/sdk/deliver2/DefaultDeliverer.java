/*
 * Deliverer whose helper must be a DefaultPurchaseDeliverHelper. After a successful resupply it
 * asks the helper to remove the pending purchase, and after filtering it hands the kept purchases
 * to the helper for those lacking platform order ids; resupply failures are ignored.
 */
package com.valtelin.sdk.deliver2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.deliver.helper.BaseBusinessDeliverHelper;
import com.valtelin.sdk.deliver.helper.DefaultPurchaseDeliverHelper;
import com.valtelin.sdk.bean.ResupplyInfo;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public final class DefaultDeliverer extends BaseDeliverHelper {
    public DefaultDeliverer(@NonNull BaseBusinessDeliverHelper helper) {
        super(helper);
    }

    /**
     * The cast throws ClassCastException for any other helper type; a null ctx removes with null
     * purchase data.
     */
    @Override
    public void onResupplySuccess(@Nullable JSONObject data, @Nullable ResupplyInfo ctx) {
        ((DefaultPurchaseDeliverHelper) getHelper()).removePendingPurchase(ctx != null ? ctx.getPurchaseData() : null);
    }

    /**
     * Replaces the base no-op outright rather than calling super.
     */
    @Override
    public void onPurchasesFiltered(@NotNull List<? extends StorePurchaseData> purchaseList) {
        ((DefaultPurchaseDeliverHelper) getHelper()).handleMissingPlatformOrderIds(purchaseList);
    }

    @Override
    public void onResupplyFailure(@Nullable String msg, @Nullable ResupplyInfo ctx) {

    }
}

/*
 * Wraps a BaseBusinessDeliverHelper to pick out and prepare one kind of store purchase.
 * deliverPurchases filters the list through the helper's isDeliverable, then calls either
 * onNoPurchases, or onPurchasesFiltered followed by, for each kept purchase, building an order,
 * storing its transaction id as developer payload and passing the order to ResupplyManager. The
 * callbacks default to no-ops so subclasses override only what they need, while the resupply
 * success and failure methods are left to them.
 */
package com.valtelin.sdk.deliver2;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.LAASGlobalApplicationProxy;
import com.valtelin.sdk.core.purchase.model.PurchaseOrderInfo;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.deliver.helper.BaseBusinessDeliverHelper;
import com.valtelin.sdk.resupply.ResupplyManager;
import com.valtelin.sdk.callback.ResupplyCallback;
import com.valtelin.sdk.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public abstract class BaseDeliverHelper implements PurchaseDataFilter, PurchaseDeliverCallback, ResupplyCallback<JSONObject> {
    /**
     * Fixed at construction and exposed through getHelper, where subclasses cast it to their own
     * helper type.
     */
    private final BaseBusinessDeliverHelper helper;

    public BaseDeliverHelper(@NonNull BaseBusinessDeliverHelper helper) {
        this.helper = helper;
    }

    /**
     * Null input gives null, empty input gives a new empty list, otherwise a new list of the
     * purchases isDeliverable accepts in the application context; overrides must call super to
     * keep this filtering.
     */
    @CallSuper
    @Nullable
    @Override
    public List<StorePurchaseData> filterPurchases(@Nullable List<? extends StorePurchaseData> originalPurchases) {
        if (originalPurchases == null) {
            return null;
        }
        List<StorePurchaseData> purchaseList = new ArrayList<>();
        if (!originalPurchases.isEmpty()) {
            for (StorePurchaseData purchase : originalPurchases) {
                if (helper.isDeliverable(LAASGlobalApplicationProxy.getContext(), purchase)) {
                    purchaseList.add(purchase);
                }
            }
        }
        return purchaseList;
    }

    @NonNull
    public final BaseBusinessDeliverHelper getHelper() {
        return helper;
    }

    public void deliverPurchases(@Nullable List<StorePurchaseData> purchases, @Nullable PurchaseInfo userPurchaseInfo) {
        // A virtual call, so a subclass override of filterPurchases decides what gets delivered.
        List<? extends StorePurchaseData> purchaseList = filterPurchases(purchases);

        LogHelper.i("onFoundPurchases", getClass().getSimpleName() + " filterPurchases:" + StringUtils.toString((Object) purchaseList));
        // Null and empty results both end in onNoPurchases, and no orders are created.
        if (purchaseList == null || purchaseList.isEmpty()) {
            onNoPurchases();
        } else {
            // Runs before the loop below, so handlers see the purchases before this loop sets
            // their developer payload.
            onPurchasesFiltered(purchaseList);

            for (StorePurchaseData localPurchase : purchaseList) {
                // A null userPurchaseInfo gets a fresh PurchaseInfo per purchase; otherwise the
                // same instance is overwritten by createOrderInfo on each pass.
                PurchaseOrderInfo orderInfo = helper.createOrderInfo(userPurchaseInfo == null ? new PurchaseInfo() : userPurchaseInfo, localPurchase);
                // Links the store purchase to the order just created through its transaction id.
                localPurchase.setDeveloperPayload(orderInfo.getTransId());
                ResupplyManager.getInstance().saveOrderInfoIfNeed(orderInfo);
            }
        }
    }

    @Override
    public void onPurchasesFiltered(@NotNull List<? extends StorePurchaseData> purchaseList) {

    }

    @Override
    public void onNoPurchases() {

    }

    @Override
    public void onResupplyCancel() {

    }

    @Override
    public void onError(int errorCode, @Nullable String errorMsg) {

    }
}

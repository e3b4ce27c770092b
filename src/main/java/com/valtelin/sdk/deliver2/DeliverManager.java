/*
 * Runs the pre-registration, Play Points and gift card deliverers as one unit. The notify and
 * deliver methods forward each call to every deliverer in list order, and filterPurchases merges
 * what each deliverer keeps. Each deliverer filters the same full input independently, so one
 * purchase can be handled by more than one of them.
 */
package com.valtelin.sdk.deliver2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.giftcard.GiftCardDeliverer;
import com.valtelin.sdk.giftcard.GiftCardPurchaseHelper;
import com.valtelin.sdk.playpoints.PlayPointsDeliverer;
import com.valtelin.sdk.playpoints.PlayPointsPurchaseHelper;
import com.valtelin.sdk.preregister.PreRegPurchaseFilter;
import com.valtelin.sdk.preregister.PreRegisterPurchaseHelper;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DeliverManager implements PurchaseFilter {
    /**
     * Capacity 4 with three deliverers added in the constructor; list order fixes callback order,
     * and getDeliverers returns this live list rather than a copy.
     */
    private ArrayList<BaseDeliverHelper> deliverers = new ArrayList<>(4);

    public DeliverManager() {
        deliverers.add(new PreRegPurchaseFilter(new PreRegisterPurchaseHelper()));
        deliverers.add(new PlayPointsDeliverer(new PlayPointsPurchaseHelper()));
        deliverers.add(new GiftCardDeliverer(new GiftCardPurchaseHelper()));
    }

    @NonNull
    public final List<BaseDeliverHelper> getDeliverers() {
        return this.deliverers;
    }

    public final void notifyNoPurchases() {
        for (BaseDeliverHelper deliverer : this.deliverers) {
            deliverer.onNoPurchases();
        }
    }

    @Nullable
    @Override
    public List<StorePurchaseData> filterPurchases(@Nullable List<? extends StorePurchaseData> originalPurchases) {
        // Null or empty input is returned as the same object, not replaced by a new list.
        if (originalPurchases == null || originalPurchases.isEmpty()) {
            return (List<StorePurchaseData>) originalPurchases;
        }
        List<StorePurchaseData> purchases = new ArrayList<>();
        for (BaseDeliverHelper deliverer : deliverers) {
            List<StorePurchaseData> streamData = deliverer.filterPurchases(originalPurchases);
            if (streamData != null) {
                // toSet drops repeats within one deliverer's result only; a purchase kept by two
                // deliverers is added twice, e.g. A keeps [p] and B keeps [p] gives [p, p].
                CollectionsKt.addAll(purchases, CollectionsKt.toSet(streamData));
            }
        }
        return purchases;
    }

    public final void notifyError(int errorCode, @Nullable String errorMsg) {
        for (BaseDeliverHelper deliverer : this.deliverers) {
            deliverer.onError(errorCode, errorMsg);
        }
    }

    /**
     * Every deliverer receives the unfiltered list and builds its own orders from what it keeps.
     */
    public final void deliverPurchases(@Nullable List<StorePurchaseData> purchases, @Nullable PurchaseInfo userPurchaseInfo) {
        for (BaseDeliverHelper deliverer : this.deliverers) {
            deliverer.deliverPurchases(purchases, userPurchaseInfo);
        }
    }
}

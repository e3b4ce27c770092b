/*
 * A single-constant enum acting as a process-wide task factory. It owns one DeliverManager and,
 * for each purchase under resupply, asks the deliverers in turn whether they claim it.
 */
package com.valtelin.sdk.filter;

import com.valtelin.sdk.bean.ResupplyInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.deliver2.BaseDeliverHelper;
import com.valtelin.sdk.deliver2.DeliverManager;
import com.valtelin.sdk.resupply.ResupplyManager;
import com.valtelin.sdk.resupply.ResupplyTask;

import java.util.Collections;
import java.util.List;

/**
 * The purchase-history filter: its handler (the deliverers) takes the purchases a special deliverer
 * owns (pre-register, Play Points, gift card) out of the plain resupply. As a task factory it gives
 * such a purchase a deliver task that reports to the deliverer keeping it; for any other purchase
 * it makes none, so the resupply manager builds its default deliver task.
 */
public enum PurchaseFilter implements ResupplyManager.TaskFactory {
    DEFAULT;

    /**
     * Created once with DEFAULT, so every caller of getHandler shares this manager and its
     * deliverers.
     */
    private final DeliverManager handler = new DeliverManager();

    public DeliverManager getHandler() {
        return handler;
    }

    @Override
    public ResupplyTask create(String orderId, ResupplyInfo resupplyInfo) {
        StorePurchaseData purchaseData = resupplyInfo == null ? null : resupplyInfo.getPurchaseData();
        // A missing ResupplyInfo or purchase yields null, the same as a purchase no deliverer
        // claims.
        if (purchaseData == null) {
            return null;
        }
        // The first deliverer, in the handler's order, whose filter keeps the purchase gets its
        // resupply results.
        for (BaseDeliverHelper deliverer : handler.getDeliverers()) {
            // Each deliverer sees a one-element immutable list, so a filter that edits its input
            // throws UnsupportedOperationException. A null result counts as not kept.
            List<StorePurchaseData> kept = deliverer.filterPurchases(Collections.singletonList(purchaseData));
            if (kept != null && !kept.isEmpty()) {
                ResupplyTask task = new ResupplyTask(orderId, resupplyInfo);
                task.setCallback(deliverer);
                return task;
            }
        }
        return null;
    }
}

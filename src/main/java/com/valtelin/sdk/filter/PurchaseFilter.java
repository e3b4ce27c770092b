package com.valtelin.sdk.filter;

import com.valtelin.sdk.bean.ResupplyInfo;
import com.valtelin.sdk.deliver2.DeliverManager;
import com.valtelin.sdk.resupply.ResupplyManager;
import com.valtelin.sdk.resupply.ResupplyTask;

/**
 * The purchase-history filter: its handler (the deliverers) takes the purchases a special deliverer
 * owns (pre-register, Play Points, gift card) out of the plain resupply. As a task factory it makes
 * no special task, so the resupply manager builds its default deliver task for those purchases.
 */
public enum PurchaseFilter implements ResupplyManager.TaskFactory {
    DEFAULT;

    private final DeliverManager handler = new DeliverManager();

    public DeliverManager getHandler() {
        return handler;
    }

    @Override
    public ResupplyTask create(String orderId, ResupplyInfo resupplyInfo) {
        return null;
    }
}

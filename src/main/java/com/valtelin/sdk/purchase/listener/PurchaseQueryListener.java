/*
 * Contract for tracking purchase-query progress: notifyStatus reports an idle, pending or done
 * state with the action chain and current purchases, and getPurchaseStatus computes an integer
 * status from purchase info and store data.
 */
package com.valtelin.sdk.purchase.listener;

import com.valtelin.sdk.chain.ActionChain;
import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface PurchaseQueryListener {
    /**
     * Source retention means the annotation only guides tooling; nothing checks the int values at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ResultState {
        int STATE_IDLE = 0;
        int STATE_PENDING = 1;
        int STATE_DONE = 2;
    }

    void notifyStatus(@ResultState int resultState, ActionChain actionChain, List<StorePurchaseData> currentPurchase);

    int getPurchaseStatus(PurchaseInfo purchaseInfo, List<StorePurchaseData> storePurchaseData);
}

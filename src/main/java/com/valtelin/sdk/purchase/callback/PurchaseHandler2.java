/*
 * Contract for purchase handlers: one method counts the pending store purchases for a purchase,
 * and the other reports a status, an action chain and the purchases to entitle to the client.
 * StageCode groups three stage constants.
 */
package com.valtelin.sdk.purchase.callback;

import com.valtelin.sdk.core.purchase.model.PurchaseInfo;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.chain.ActionChain;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface PurchaseHandler2 {

    /**
     * SOURCE retention drops the annotation from compiled classes; its int constants 0, 1 and 2
     * can still be referenced as compile-time values.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StageCode {
        int STAGE_INIT = 0;
        int STAGE_PENDING = 1;
        int STAGE_DONE = 2;
    }

    /**
     * 统计未处理购买
     */
    int countPendingPurchases(PurchaseInfo purchaseInfo, List<StorePurchaseData> storePurchaseDataList);

    /**
     * 通知客户端购买情况
     */
    void notifyPurchaseResult(int status, ActionChain actionChain, List<StorePurchaseData> entitlePurchases);
}

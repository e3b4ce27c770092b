package com.valtelin.sdk.resupply;

import com.valtelin.sdk.bean.ResupplyResult;
import com.valtelin.sdk.purchase.PurchaseService;

/**
 * 重新发货的具体执行者
 */
public interface Resupplier {
    /**
     * 执行重新发货的流程
     *
     * @param serverAction the server action
     * @return the resupply result
     */
    ResupplyResult execute(PurchaseService serverAction);
}

/*
 * Adds a short-cut to QueryPurchasesAction2: a non-empty list given at construction becomes the
 * success result straight away. The step then finishes as "QueryPurchases2Action" with no store
 * query, while the inherited query path finishes as "QueryPurchasesAction".
 */
package com.valtelin.sdk.action;

import com.valtelin.sdk.billing.PurchaseResult;
import com.valtelin.sdk.common.log.LogHelper;
import com.valtelin.sdk.core.purchase.model.StorePurchaseData;
import com.valtelin.sdk.util.StringUtils;

import java.util.List;

/**
 * Returns the given purchases when present, otherwise queries them from the store.
 */
public class QueryPurchases2Action extends QueryPurchasesAction2 {
    private static final String TAG = "QueryPurchases2Action";
    public static final String ACTION_NAME3 = "QueryPurchases2Action";
    /**
     * Used as given; the same list object becomes the purchase result.
     */
    private List<StorePurchaseData> purchaseDataList;


    public QueryPurchases2Action(String name, List<StorePurchaseData> purchaseDataList)
    {
        super(name);

        this.purchaseDataList = purchaseDataList;
    }

    @Override
    public void run(BaseAction.Chain chain, final Object object)
    {
        LogHelper.i(TAG, "queryInventory2 params:" + StringUtils.stringify(object));
        com.valtelin.sdk.chain.ActionChain realChain = (com.valtelin.sdk.chain.ActionChain)chain;
        // A null or empty list counts as absent and falls through to the inherited store query and
        // listener events.
        if ((this.purchaseDataList == null) || (this.purchaseDataList.isEmpty()))
        {
            super.run(chain, object);
        }
        else
        {
            setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, this.purchaseDataList));
            realChain.finished(ACTION_NAME3, 1, 1, "SUCCESS", null);
        }
    }
}
